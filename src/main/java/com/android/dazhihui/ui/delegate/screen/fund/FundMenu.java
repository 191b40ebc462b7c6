/*
 * Shows the fund trading menu as a numbered list and sends each tapped entry, matched by its
 * display name against string resources, to a screen, a browser page, an account-opening call or a
 * server request. Depending on AppConfig.getFlag(), subscription, purchase and conversion may
 * first send a pre-check request. In that case the chosen target is parked in pendingEntrustType
 * and acted on when handleResponse sees the reply to that same request object. A second request
 * fetches the user's risk level into static fields and shows it in a prompt. The appropriateness
 * flow reports back through onResult, onError and onFailure, and onResume moves it on when this
 * screen is its current listener.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

/**
 * Serves as click and title listener for its own DzhHeader and as a listener of the shared
 * AppropriatenessFlow singleton.
 */
public class FundMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
		DzhHeader.TitleListener, AppropriatenessFlow.FlowListener {
	/**
	 * Kept so handleResponse can tell by reference which reply answers the risk-level query; each
	 * call to queryRiskEvaluation replaces it.
	 */
	private TradeRequest riskRequest = null;
	/**
	 * Same role for the pre-check request; only the most recent request object is recognised, so a
	 * reply to an earlier one matches neither branch of handleResponse.
	 */
	private TradeRequest tradeCheckRequest = null; // 交易预检
	/**
	 * Set by handleMenuItem just before queryTradePermission and read only when the pre-check
	 * reply succeeds; a value other than 0, 1 or 6 leads to no navigation there.
	 */
	private int pendingEntrustType = 0; // 预检通过后继续跳转类型：0基金认购，1基金申购，6基金转换
	/** 基金的菜单 */
	private String[] menuItems;
	/**
	 * Assigned both in getTitle and by findViewById in initView; changeLookFace dereferences it.
	 */
	private DzhHeader header;
	// 风险等级
	public static String riskLevelCode; // 风险等级
	/**
	 * Static like its neighbours, so values written by a successful risk-level reply are shared by
	 * every instance and outlive this screen.
	 */
	public static String riskLevelName; // 风险等级名称
	/**
	 * Parsed as a number and compared with TradeUtils.getCurrentDate() in handleResponse; when
	 * null, both the date line and the expiry advice are left out of the prompt.
	 */
	public static String evaluationExpiryDate; // 测评到期日
	/**
	 * 风险保留等级
	 */
	public static String riskReserve;
	/**
	 * 风险问卷：默认答案
	 **/
	public static String defaultValue = "0";
	
	/**
	 * 获得菜单数组
	 */
	private String[] getMenuItems() {
		// Loaded once and the same array is returned afterwards, so the numbering added in
		// initView changes these cached entries themselves.
		if (menuItems == null) {

			menuItems = getResources().getStringArray(R.array.OpenFundMenu);

		}
		return menuItems;
	}

	/**
	 * 查询风险等级、风险保留、测评到期日
	 */
	public void queryRiskEvaluation() {
		// Builds a packet for function 12282 with field 1671 set to "2", wraps its bytes in a
		// single CryptoPacket and registers the request before sending; the reply is handled in
		// the riskRequest branch of handleResponse.
		TradePacket sendPacket = TradeUtils.createPacket("12282");
		sendPacket.put("1671", "2");
		CryptoPacket[] cryptoPackets = { new CryptoPacket(sendPacket.toBytes()) };
		riskRequest = new TradeRequest(cryptoPackets);
		registRequestListener(riskRequest);
		sendRequest(riskRequest, true);
	}
	
	/**
	 * 点击预检交易：判断是否做过适当性
	 */
	public void queryTradePermission(){
		// Pre-check packet for function 12796 with fields 1026 and 2315; handleResponse reads
		// field 6040 of the reply to decide between the warning dialog and the parked target.
		TradePacket sendPacket = TradeUtils.createPacket("12796");
		sendPacket.put("1026", "3");
		sendPacket.put("2315", "0");
		CryptoPacket[] cryptoPackets = { new CryptoPacket(sendPacket.toBytes()) };
		tradeCheckRequest = new TradeRequest(cryptoPackets);
		registRequestListener(tradeCheckRequest);
		sendRequest(tradeCheckRequest, true);
	}

	@Override
	public boolean OnChildClick(View v) {
		// The view's tag must hold an Integer; tag 0 closes the screen, other values are ignored,
		// and false is returned in every case.
		int id = (Integer) v.getTag();
		// 0 为左侧返回按钮
		if (id == 0) {
			finish();
		}
		return false;
	}

	/** 
	 *  交易返回错误提示信息及数据 
	 */
	@Override
	public void onError(String message) {
		// A null message is dropped without any prompt.
		if(message != null){
			promptTrade(message);
		}
		
	}

	/**
	 *  适当性匹配成功后进行交易请求 
	 */
	@Override
	public void onResult(String moneyName) {
		// After a successful flow, opens TipActivity with type 6 and the name returned by the flow
		// under "str6225".
		Bundle bundle = new Bundle();
		bundle.putInt("type", 6);
		bundle.putString("str6225", moneyName);
		startScreen(TipActivity.class, bundle);
	}

	/**
	 * header实现
	 */
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		titleConfig.style = 40;
		titleConfig.title = "基金交易";
		titleConfig.listener = this;
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		header.refreshLookFace();
	}

	/**
	 * Row click handler for the menu list.
	 */
	class MenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

				// Uses the row's visible text rather than its position, so entries are identified
				// by name and menu order can change freely.
				String firstPage = ((TextView) view.findViewById(R.id.child_tv))
						.getText().toString();
				// Drops the number prefix added in initView: for "3.基金申购" indexOf(".") is 1, so
				// substring(2) leaves the bare name; with no dot indexOf gives -1 and the whole
				// text is kept.
				firstPage=firstPage.substring(firstPage.indexOf(".")+1);//取菜单名称
				handleMenuItem(firstPage);
		}

	}

	/**
	 * 菜单类型
	 */
	public void handleMenuItem(String first) {
		// Compares the name with each resource string in turn; the first match wins and an
		// unmatched name does nothing.
		final Resources res = getResources();
		if (first.equals(res.getString(R.string.HZ_JJXX))) {// 基金信息
			Bundle bundle = new Bundle();
			// The interface code sent as id_Mark depends on isSupportFundNewInterface, and
			// FundFragmentActivity receives it with mark_type and the menu title.
			if (AppConfig.isSupportFundNewInterface()){
				bundle.putInt("id_Mark", 12692);
			} else {
				bundle.putInt("id_Mark", 11916);
			}
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", res.getString(R.string.HZ_JJXX));
			startScreen(FundFragmentActivity.class, bundle);

		} else if (first.equals(res.getString(R.string.HZ_JJRG))) {// 基金认购
			// Three paths: flag 8631 opens FundWebHelper's homepage in BrowserActivity, flag 8654
			// defers to the pre-check with target 0, and any other flag opens FundEntrustNew with
			// screenId 0 straight away, the same screen a passed pre-check opens.
			if (AppConfig.getFlag() == 8631) {
				// 打开网页呈现理财
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", FundWebHelper.getHomepageUrl());
				bundle.putString("names", "示例财富");
				startScreen(BrowserActivity.class, bundle);
			}else if (AppConfig.getFlag() == 8654) {
				// 预检判断是否为适当性匹配控制产品
				pendingEntrustType = 0;
				queryTradePermission();
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("screenId", 0);
				startScreen(FundEntrustNew.class, bundle);
			}
		} else if (first.equals(res.getString(R.string.HZ_JJSG))) {// 基金申购
			if (AppConfig.getFlag() == 8631) {
				// 打开网页呈现理财
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", FundWebHelper.getHomepageUrl());
				bundle.putString("names", "示例财富");
				startScreen(BrowserActivity.class, bundle);
			}else if (AppConfig.getFlag() == 8654) {
				// 预检判断是否为适当性匹配控制产品
				pendingEntrustType = 1;
				queryTradePermission();
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("screenId", 1);
				startScreen(FundEntrustNew.class, bundle);
			}
		} else if (first.equals(res.getString(R.string.HZ_JJSH))) {// 基金赎回
			// Redemption shares the 12696/11906 code pair with dividend details, dividend setting
			// and conversion; only mark_type tells them apart (3, 1, 5 and 6).
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()){
				bundle.putInt("id_Mark", 12696);
			} else {
				bundle.putInt("id_Mark", 11906);
			}
			bundle.putInt("mark_type", 3);
			bundle.putString("name_Mark", getResources().getString(R.string.HZ_JJSH));
			startScreen(FundFragmentActivity.class, bundle);

		} else if (first.equals(res.getString(R.string.HZ_JJDT))) {// 基金定投
			startScreen(FundAutoInvestmentMain.class);

		} else if (first.equals(res.getString(R.string.HZ_JJCD))) {// 基金撤单
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()){
				bundle.putInt("id_Mark", 12698);
			} else {
				bundle.putInt("id_Mark", 11908);
			}
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", res.getString(R.string.HZ_JJCD));
			startScreen(FundFragmentActivity.class, bundle);

		} else if (first.equals(res.getString(R.string.HZ_WTCX))) {// 委托查询
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()){
				bundle.putInt("id_Mark", 12702);
			} else {
				// Under the old interface this entry uses code 1 instead of a five-digit code.
				bundle.putInt("id_Mark", 1);
			}
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", res.getString(R.string.HZ_WTCX));
			startScreen(FundFragmentActivity.class, bundle);

		} else if (first.equals(res.getString(R.string.HZ_LSCJ))) {// 历史成交
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()){
				bundle.putInt("id_Mark", 12708);
			} else {
				bundle.putInt("id_Mark", 11912);
			}
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", res.getString(R.string.HZ_LSCJ));
			startScreen(FundFragmentActivity.class, bundle);

		} else if (first.equals(res.getString(R.string.HZ_FGMX))) {// 分红明细
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()){
				bundle.putInt("id_Mark", 12696);
			} else {
				bundle.putInt("id_Mark", 11906);
			}
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", res.getString(R.string.HZ_FGMX));
			startScreen(FundFragmentActivity.class, bundle);
		} else if (first.equals(res.getString(R.string.HZ_FHFS))) {// 分红方式设置
			if (AppConfig.getFlag() == 8631) {
				// 打开网页呈现理财
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", FundWebHelper.getHomepageUrl());
				bundle.putString("names", "示例财富");
				startScreen(BrowserActivity.class, bundle);
			}else{
				Bundle bundle = new Bundle();
				if (AppConfig.isSupportFundNewInterface()){
					bundle.putInt("id_Mark", 12696);
				} else {
					bundle.putInt("id_Mark", 11906);
				}
				bundle.putInt("mark_type", 5);
				bundle.putString("name_Mark", getResources().getString(R.string.HZ_FHFS));
				startScreen(FundFragmentActivity.class, bundle);
			}
		} else if (first.equals(res.getString(R.string.HZ_JJZH))) {// 基金转换
			if (AppConfig.getFlag() == 8631) {
				// 打开网页呈现理财
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", FundWebHelper.getHomepageUrl());
				bundle.putString("names", "示例财富");
				startScreen(BrowserActivity.class, bundle);
			}else if (AppConfig.getFlag() == 8654) {
				// 预检判断是否为适当性匹配控制产品
				pendingEntrustType = 6;
				queryTradePermission();
			
			} else {
				Bundle bundle = new Bundle();
				if (AppConfig.isSupportFundNewInterface()){
					bundle.putInt("id_Mark", 12696);
				} else {
					bundle.putInt("id_Mark", 11906);
				}
				bundle.putInt("mark_type", 6);
				bundle.putString("name_Mark", getResources().getString(R.string.HZ_JJZH));
				startScreen(FundFragmentActivity.class, bundle);
			}
		} else if (first.equals(res.getString(R.string.HZ_JJFC))|| first.equals(res.getString(R.string.HZ_JJHB))) {// 调出调入
			// 屏蔽调出调入功能
		} else if (first.equals(res.getString(R.string.HZ_JJKH))) {// 基金开户
			if (AppConfig.getFlag() == 8631) {
				// 打开网页呈现理财
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", FundWebHelper.getHomepageUrl());
				bundle.putString("names", "示例财富");
				startScreen(BrowserActivity.class, bundle);
			} else if (((AppConfig.getFlag() ==8606) || (AppConfig.getFlag()==8635) && (RiskEvaluationNew.marketType == 1) )
					&& AppConfig.isNewAppropriateness()) {
				// Starts the shared flow with this activity as context and listener; its outcome
				// comes back through onResult, onError or onFailure.
				AppropriatenessFlow.getInstance().start(this, this, null, null, null, "25",
						"18", "0");
			} else if (AppConfig.getFlag() == 8634) {
				TradeUtils.openFundAccount(this, "2");
			} else {
				// Fallback shows TipActivity type 6 without the "str6225" value that onResult
				// adds.
				Bundle bundle = new Bundle();
				bundle.putInt("type", 6);
				startScreen(TipActivity.class, bundle);
			}
		} else if (first.equals(res.getString(R.string.HZ_JJZHCX))) {// 转换查询
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()){
				bundle.putInt("id_Mark", 12898);
			} else {
				bundle.putInt("id_Mark", 11926);
			}
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", res.getString(R.string.HZ_JJZHCX));
			startScreen(FundFragmentActivity.class, bundle);

		} else if (first.equals(res.getString(R.string.HZ_JJFXCF))) {// 基金风险测评
			TradeUtils.startRiskEvaluation(this, 2);
		} else if (first.equals(res.getString(R.string.HZ_JJJBCX))) {// 基金级别查询
			// With the new appropriateness scheme the level is shown by RiskAbilityQuery;
			// otherwise the server query runs and handleResponse builds the prompt.
			if  (AppConfig.isNewAppropriateness()) {
				startScreen(RiskAbilityQuery.class);
			}else {
				queryRiskEvaluation();
			}
		}else if (first.equals(res.getString(R.string.HZ_CNJJ))) {// 出囗基金
			startScreen(IFundMenu.class);
		}
		else if (first.equals(res.getString(R.string.HZ_DQLCCPFE))) {// 定期理财产品额度
			Bundle bundle = new Bundle();
			// Uses one interface code whatever isSupportFundNewInterface returns.
			bundle.putInt("id_Mark", 12374);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", res.getString(R.string.HZ_DQLCCPFE));
			startScreen(FundFragmentActivity.class, bundle);
		}
	}

	@Override
	public void getTitle(DzhHeader header) {

		this.header = header;

	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		// The base class sees every response first; a null response stops here.
		super.handleResponse(request, response);
		if (response == null) {
			return;
		}
		
		// Replies are matched to requests by identity, so only the requests stored in the two
		// fields are handled below.
		if (request == riskRequest) {
			TradeResponse2 tRes = (TradeResponse2) response;
			CryptoPacket cpacket = tRes.getTradePack();

			// The packet is parsed only when checkConnected accepts it; otherwise nothing more
			// happens here.
			if (CryptoPacket.checkConnected(cpacket, this)) {
				TradePacket tradePacket = TradePacket.parse(cpacket.getPayload());
				String errorContent;
				if (!tradePacket.isSuccess()) {
					errorContent = tradePacket.getMessage();
					Toast toast = Toast.makeText(this, errorContent,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {

					// 风险评测提醒客户
					tradePacket.getString(0, "1393");// 风险评估总分
					// Each successful reply overwrites the static fields, even with empty values.
					riskLevelCode = tradePacket.getString(0, "1336"); // 风险等级
					riskLevelName = tradePacket.getString(0, "1322"); // 风险等级名称
					tradePacket.getString(0, "1351"); // 风险保留等级
					evaluationExpiryDate = tradePacket.getString(0, "1337"); // 测评到期日
					// A missing code or name gives the not-found prompt instead of a partial
					// message.
					if (TextUtils.isEmpty(riskLevelCode)
						|| TextUtils.isEmpty(riskLevelName)) {

						promptTrade("未查询到您的风险等级");
					} else {
						StringBuilder sb = new StringBuilder();

						sb.append("当前用户风险等级：" + riskLevelName + ","
								+ riskLevelCode + "。");

						if (evaluationExpiryDate != null) {
							sb.append("\n风险测评到期日为："
									+ evaluationExpiryDate + ",");
						}
						// Compares the expiry and current date strings as numbers, so both must
						// share the same digit layout; an expiry equal to today still counts as
						// not expired.
						if (evaluationExpiryDate != null && Functions.parseNumber(evaluationExpiryDate) < Functions.parseNumber(TradeUtils.getCurrentDate())) {
							sb.append("您的风险测评已过期，请再次参加测评。");
						} else if(evaluationExpiryDate != null){
							sb.append("请于此日期前再次参加测评。");
						}
						promptTrade(sb.toString());
					}
				}
			}
		} else if (request == tradeCheckRequest) {
			TradeResponse2 tRes = (TradeResponse2) response;
			CryptoPacket cpacket = tRes.getTradePack();
			
			if (CryptoPacket.checkConnected(cpacket, this)) {
				TradePacket tradePacket = TradePacket.parse(cpacket.getPayload());
				String errorContent;
				if (!tradePacket.isSuccess()) {
					errorContent = tradePacket.getMessage();
					Toast toast = Toast.makeText(this, errorContent,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					String status = tradePacket.getString(0,"6040");//预检查结果
					// Only "0" stops the purchase with the returned warning text; any other value,
					// including empty or missing, goes on to the parked target.
					if(!TextUtils.isEmpty(status) && status.equals("0")){//0表示匹配中断，1表示匹配成功
						String content = tradePacket.getString(0,"1208"); //系统返回信息:当前用户风险等级为平衡级，高于您所购买产品的风险等级为稳健级产品，超出了您的认知、经验和忍受能力，您应放弃购买此产品。
						showTradeConfirm(content);
					}else{
						Bundle bundle = new Bundle();
						// screenId：0--基金认购,  1--基金申购
						if (pendingEntrustType == 0) {
							bundle.putInt("screenId", 0);
							startScreen(FundEntrustNew.class, bundle);
						}else if (pendingEntrustType == 1) {
							bundle.putInt("screenId", 1);
							startScreen(FundEntrustNew.class, bundle);
						}else if(pendingEntrustType == 6){
							if (AppConfig.isSupportFundNewInterface()) {// 基金转换
					            bundle.putInt("id_Mark", 12696);
                            } else {
                            	bundle.putInt("id_Mark", 11906);
                            }
                            bundle.putInt("mark_type", 6);
                            bundle.putString("name_Mark", getResources().getString(R.string.HZ_JJZH));
                            startScreen(FundFragmentActivity.class, bundle);
						}
					}
				}
			}
		}

	}

	/**
	 * 显示预检匹配失败提示信息
	 */
	public void showTradeConfirm(String msg) {
		// Warning shown when the pre-check fails; confirming starts risk evaluation with argument
		// 2, and cancel has no listener.
		ConfirmDialog confirmDialog = new ConfirmDialog();
		confirmDialog.setTitle(getString(R.string.warn));
		confirmDialog.setContentText(msg);
		confirmDialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener(){

			@Override
			public void onListener() {
				TradeUtils.startRiskEvaluation(FundMenu.this,2);
			}});
		confirmDialog.setCancelButton(getResources().getString(R.string.cancel), null);
		confirmDialog.setCancelable(false);
		confirmDialog.showIn(this);
		
	}
	
	@Override
	public void init(Bundle bundle) {

		super.init(bundle);
		// Resets the shared flow on each init, before the view is built.
		AppropriatenessFlow.getInstance().reset();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Continues the flow only when the new scheme is on, this activity is its registered
		// listener and the flow reports it is navigating.
		if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCurrentListener((AppropriatenessFlow.FlowListener) this)){
			if (AppropriatenessFlow.getInstance().isNavigating()) {
				AppropriatenessFlow.getInstance().proceedNext();
			}
		}
	}


	public void initView() {
		setContentView(R.layout.trade_fundmenu);

		header = findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		ListView listView = findViewById(R.id.FundMenu_ListView);

		// Prefixes each name with its 1-based position, e.g. index 0 becomes "1." plus the name;
		// MenuItemClickListener strips this back off.
		menuItems =getMenuItems();
		//给menuItems加序号
		for (int i = 0; i < menuItems.length; i++) {
			menuItems[i] = (i + 1) + "." + menuItems[i];
		}
		ChildItemAdapter adapter = new ChildItemAdapter(this, menuItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MenuItemClickListener());
	}

	@Override
	public void onFailure() {
		// Network or interface failures in the flow end with a fixed prompt.
		promptTrade("网络或接口异常，适当性检查中断");
	}

}
