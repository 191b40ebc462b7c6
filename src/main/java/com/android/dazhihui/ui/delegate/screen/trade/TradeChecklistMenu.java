/*
 * Shows a numbered list of trade-related menu actions and opens the screen, dialog or query that
 * matches the entry the user taps. The integer "type" extra from the launching intent is stored in
 * menuType during initView. It picks both the entry array (0, 1 or 2) and the header title, and it
 * picks which branch of the click handler runs. A click reads the row's label, strips the number
 * prefix and compares the rest with string resources, and some matches also depend on AppConfig
 * flags. One path sends a risk-assessment query as a TradeRequest; handleResponse recognises the
 * reply by comparing the request with queryRequest, stores the result in AppropriatenessMenu's
 * static fields and shows it in a prompt.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.core.TradeSession;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ProtectorForm;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.electronSign.ElectronSginMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ReSaleActivity;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyAuthorityActivity;
import com.android.dazhihui.ui.delegate.screen.tenderoffer.TenderOfferMenu;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeMenu;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundMenu;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteListMenu;
import com.android.dazhihui.ui.delegate.screen.vote.VoteShareholderMeetingChioceScreen;
import com.android.dazhihui.ui.delegate.screen.vote.VoteMenu;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.Arrays;

public class TradeChecklistMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
	/**
	 * Static, so it is shared by every instance; the exit confirmation finishes it when it is
	 * non-null.
	 */
	private static BaseActivity activeInstance = null;

	private DzhHeader header;
	/**
	 * Built once and cached; initView then rewrites these same array slots with number prefixes,
	 * so a later getMenuItems call returns the prefixed strings.
	 */
	private String[] menuItems;
	/**
	 * Stays -1 until initView reads the "type" extra; -1 gives an empty menu, an empty title and a
	 * click handler that does nothing.
	 */
	private int menuType = -1;

	private ChildItemAdapter adapter;
	/**
	 * Holds the latest risk-assessment request; handleResponse matches replies by reference
	 * against it, so each new query replaces the one that will be recognised.
	 */
	private TradeRequest queryRequest = null;

	/**
	 * 子类可重写此方法拦截菜单项点击，返回true表示已处理
	 */
	protected boolean onMenuItemIntercept(String menuItem, int type) {
		return false;
	}

	//检查并创建子项菜单数据
	private String[] getMenuItems(int value) {
		// The array is chosen only when menuItems is null, so the first value passed decides the
		// menu for this instance.
		Resources res = getResources();
		if (menuItems == null) {
			switch (value) {
			case 0:
				menuItems = res.getStringArray(R.array.TradeStockMoreMenu);
				// Type 0 gains a trailing trade-setting entry only when both the batch-entrust
				// resource flag and the exchange support flag are true. For example, a 5-entry
				// array is copied to length 6 and slot 5 gets the setting label.
				if(getResources().getBoolean(R.bool.SUPPORT_THREEMARKET_NEWSTOCK_BATCH_ENTRUST)&&AppConfig.isSupportBjStockExchange()){
					menuItems=Arrays.copyOf(menuItems, menuItems.length+1);
					menuItems[menuItems.length-1]=res.getString(R.string.TradeMenu_Trade_Setting);
				}
				break;
			case 1:
				menuItems = res.getStringArray(R.array.TradeOtherMenu);
				break;
			case 2:
				menuItems = res.getStringArray(R.array.MarginSettingsMenu);
				break;
			default:
				// Any type other than 0, 1 or 2 yields an empty list, not a failure.
				menuItems = new String[0];
			}
		}
		return menuItems;
	}

	//检查并创建标题数据
	private String getMenuTitle(int value) {
		Resources res = getResources();
		// Stays empty for any type without a case, so the header then gets an empty title.
		String result = "";
		switch (value) {
		case 0:
			result = res.getString(R.string.TradeMenu_More);
			break;
		case 1:
			result = res.getString(R.string.TradeMenu_Other);
			break;
		case 2:
			result = res.getString(R.string.MarginMenuMain_SETTINGS);
		}
		return result;
	}

	public void initView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Defaults to -1 when the extra is missing; when there are no extras at all the
			// initial -1 stays.
			menuType = bundle.getInt("type", -1);
		}

		setContentView(R.layout.trademenu_layout);

		//  显示界面		
		ListView listView = (ListView) findViewById(R.id.TradeMenu_ListView);
		header = (DzhHeader) findViewById(R.id.addTitle);
		header.setup(this, this);

		//生成条目，前面加上序号
		String[] items = getMenuItems(menuType);
		for (int i = 0; i < items.length; i++) {
			items[i] = (i + 1) + "." + items[i];
		}
		adapter = new ChildItemAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickHandler());
	}
	
	/******************************************风险测评查询请求 start*********************************************************************/
	public void queryRiskAbility() {
		CryptoPacket[] packet = null;
		// Builds a single encrypted packet with one field set, then registers this screen for the
		// reply, marks the request as automatic and sends it; the reply arrives in handleResponse.
		TradePacket p = TradeUtils.createPacket("12282");
		p.setField("1671", "2");
		packet = new CryptoPacket[] { new CryptoPacket(p.getData()) };
		queryRequest = new TradeRequest(packet);
		registRequestListener(queryRequest);
		setAutoRequest(queryRequest);
		sendRequest(queryRequest, true);
	}
	/******************************************风险测评查询请求 end*********************************************************************/

	//条目点击监听器
	class ItemClickHandler implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The label is read from the tapped row's text view, not from menuItems, so it
			// includes the number prefix.
			TextView text = (TextView) view.findViewById(R.id.child_tv);
			String menuName = text.getText().toString();
			//去除前面的菜单序列序号数字
			menuName = menuName.substring(menuName.indexOf(".") + 1);
			if (onMenuItemIntercept(menuName, menuType)){
				//当子项已响应时，直接跳过其它条件处理
			}
			else {
				Resources res = getResources();
				Bundle bundle = new Bundle();
				// Types 0 and 2 share one chain of label comparisons and type 1 has its own; any
				// other type does nothing on click.
				switch (menuType) {
				case 0:
				case 2://融资融券设置与更多菜单共用同一套处理
					// The four password entries all open AccountPass with request code 0 and a
					// "type" of 0 to 3; if that screen returns result code 1, onActivityResult
					// closes this menu too.
					if (menuName.equals(res.getString(R.string.TradeStockMoreMenu_ChangeTradePassword))) {
						bundle.putInt("type", 0);
						Intent intent = new Intent(TradeChecklistMenu.this, AccountPass.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					}
					else if (menuName.equals(res.getString(R.string.TradeStockMoreMenu_ChangeFundPassword))) {
						bundle.putInt("type", 1);
						Intent intent = new Intent(TradeChecklistMenu.this, AccountPass.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					}
					else if (menuName.equals(res.getString(R.string.TradeStockMoreMenu_ChangeAuthenticationPassword))) {
						bundle.putInt("type", 2);
						Intent intent = new Intent(TradeChecklistMenu.this, AccountPass.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					}
					else if (menuName.equals(res.getString(R.string.TradeStockMoreMenu_ChangeCommunicationPassword))) {
						bundle.putInt("type", 3);
						Intent intent = new Intent(TradeChecklistMenu.this, AccountPass.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					}
					else if (menuName.equals(res.getString(R.string.TradeStockMoreMenu_Transfer))) {
						// TransferMenuNew opens only when transferType is 0 or 1; any other value
						// leaves the tap with no effect.
						if (TradeUtils.transferType == 1) {
							startActivity(TransferMenuNew.class);
						} else if (TradeUtils.transferType == 0) {
							startActivity(TransferMenuNew.class);
						}
					}
					else if (menuName.equals(res.getString(R.string.TradeStockMoreMenu_ExitTrade))) {
						showExitConfirm();
					}
					else if (menuName.equals(res.getString(R.string.TradeStockMoreMenu_ProtectorForm))) {
						startActivity(ProtectorForm.class);
					}
					else if (menuName.equals(res.getString(R.string.TradeStockMoreMenu_ChangeAccount))) {
						//退出登录并关闭当前界面
						showExitConfirm();
					}
					else if (menuName.equals(res.getString(R.string.TradeMenu_Warrant))) {
						startActivity(Warrant.class);
					}
					else if (menuName.equals(res.getString(R.string.TradeMenu_Independent))) {
						bundle.putInt("TYPE", 2);
						startScreen(Warrant.class, bundle);
					}
					else if (menuName.equals(res.getString(R.string.TradeMenu_VoteShareholderMeeting))) {
						// Checked in order: the new-vote-screen setting wins first, then the
						// listed flag values pick VoteListMenu, and anything else opens the choice
						// screen.
						if(AppConfig.isSupportVoteNewScreen()){
							startActivity(VoteMenu.class);
						} else if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8606 || AppConfig.getFlag() == 8659 || AppConfig.getFlag() == 8660||AppConfig.getFlag()==8624) {
							startActivity(VoteListMenu.class);
						} else {
							startActivity(VoteShareholderMeetingChioceScreen.class);
						}
					}
					else if (menuName.equals(res.getString(R.string.TradeMenu_RiskAlertBoardOpen))) {
						// Each board-open entry has three outcomes: one flag starts trade through
						// TradeManager, another opens DelistOrRiskOpen with a string type, and the
						// rest open SignProtocol with Protocol 1 for risk alert or 0 for
						// delisting.
						if (AppConfig.getFlag() == 8627) {
							TradeManager.getInstance().startTrade(0, "");
						}
						else if (AppConfig.getFlag() == 8646) {
							bundle.putString("type", "riskopen");
							startScreen(DelistOrRiskOpen.class, bundle);
						}
						else {
							bundle.putInt("Protocol", 1);
							startScreen(SignProtocol.class, bundle);
						}
					}
					else if (menuName.equals(res.getString(R.string.TradeMenu_DelistingBoardOpen))) {
						if (AppConfig.getFlag() == 8627) {
							TradeManager.getInstance().startTrade(0, "");
						}
						else if (AppConfig.getFlag() == 8646) {
							bundle.putString("type", "delistopen");
							startScreen(DelistOrRiskOpen.class, bundle);
						}
						else {
							bundle.putInt("Protocol", 0);
							startScreen(SignProtocol.class, bundle);
						}
					}
					else if (menuName.equals(res.getString(R.string.TradeMenu_RiskAlertBoardClose))) {
						// The board-close entries act only under one flag value; with any other
						// flag the tap has no effect.
						if (AppConfig.getFlag() == 8646) {
							bundle.putString("type", "riskclose");
							startScreen(DelistOrRiskClose.class, bundle);
						}
					}
					else if (menuName.equals(res.getString(R.string.TradeMenu_DelistingBoardClose))) {
						if (AppConfig.getFlag() == 8646) {
							bundle.putString("type", "delistclose");
							startScreen(DelistOrRiskClose.class, bundle);
						}
					}
					else if (menuName.equals(res.getString(R.string.TradeMenu_TechnologyOpen))) {
						startScreen(TechnologyAuthorityActivity.class, bundle);
					}
					else if (menuName.equals(getString(R.string.ElectronContractMenu_DZHTZTCX))) {
						bundle.putInt("id_Mark", 12436);
						bundle.putString("name_Mark",menuName);
						startScreen(ElectronContractQuiry.class, bundle);
					}
					else if (menuName.equals(getString(R.string.TradeMenu_ElectronContract))) {//电子合同
						startActivity(ElectronContractMenu.class);
					}
					else if(menuName.equals(getString(R.string.TradeStockMoreMenu_SecuritySetting))){
						// Two flag values open Security for this entry; every other flag opens
						// EarmarkedEitor, while the last-login entry always opens Security.
						if ((AppConfig.getFlag() == 8654)||(AppConfig.getFlag() == 8628) ) {
							startActivity(Security.class);
						} else {
							startActivity(EarmarkedEitor.class);
						}
					}
					else if(menuName.equals(getString(R.string.TradeStockMoreMenu_LastLogin))){
						startActivity(Security.class);
					}
					else if(menuName.equals(getString(R.string.TradeRightSet))){
						startScreen(TradeSignProtocolScreen.class, bundle);
					}
					else if(menuName.equals(getString(R.string.TradeAuthenticationPass))){//认证密码
						startActivity(AuthenticationPass.class);
					}
					// 风险匹配
					else if(menuName.equals(getString(R.string.TradeMenu_Appropriateness))){
						startActivity(AppropriatenessMenu.class );
					} else if (menuName.equals(getString(R.string.TradeAppropriatenessMenu_FXXXCX))) {
						// With the new appropriateness setting the query runs in RiskAbilityQuery;
						// otherwise queryRiskAbility sends the request from here and the result is
						// shown by handleResponse.
						if (AppConfig.isNewAppropriateness()) {
							startActivity(RiskAbilityQuery.class);
						} else {
							queryRiskAbility();
						}
					}
					else if(menuName.equals(getString(R.string.CashBaoMenu_DZQMHDS))){	
						bundle.putInt("id_Mark", 12376);
						bundle.putString("name_Mark",getString(R.string.CashBaoMenu_DZQMHDS));
						startScreen(CashBaoQuirys.class, bundle);
					} else if (menuName.equals(res.getString(R.string.TradeMenu_ElectronSign))) {
						bundle.putInt("mark_id", 12376);
						bundle.putString("mark_name", menuName);
						startScreen(ElectronSginMenu.class, bundle);	
					} else if (menuName.equals(res.getString(R.string.TradeMenu_FinancialAgreement))) {
						bundle.putInt("id_Mark", 12382);
						bundle.putString("str1026", "0");
						bundle.putString("name_Mark",menuName);
						startScreen(CashBaoQuirys.class, bundle);
					}
					else if (menuName.equals(res.getString(R.string.TradeMenu_MoneyFund))) {
						startActivity(TianfuFundMenu.class);
					} else if (menuName.equals(getString(R.string.HZ_JJFXCF))) {
						TradeUtils.startRiskEvaluation((Activity) TradeChecklistMenu.this, 2);
					} else if (menuName.equals(getString(R.string.HZ_JJJBCX))) {
						if (AppConfig.isNewAppropriateness()) {
							startActivity(RiskAbilityQuery.class);
						} else {
							queryRiskAbility();
						}
					} else if (menuName.equals(getString(R.string.TradeStockMoreMenu_BookOfFunds))) {
						bundle.putString("str1026", "6");
						bundle.putString("title", getString(R.string.TradeStockMoreMenu_BookOfFunds));
						startScreen(FundsCommitment.class, bundle);
					}
					else if(menuName.equals(res.getString(R.string.TradeStockMoreMenu_ModifyPhoneNum))){
						bundle.putString("name_Mark",menuName);
						startScreen(ModifyPhoneNum.class, bundle);
					}
					else if(menuName.equals(res.getString(R.string.TradeMenu_REITsBoardOpen))){
						// Under this flag the entry opens a resolved redirect intent and returns,
						// leaving the click handler without building the CDR bundle below.
						if(AppConfig.getFlag()==8628){
							Intent opposeIntent = RedirectUtil.resolveIntent(new RedirectServiceData(TradeChecklistMenu.this, 5003));
							startActivity(opposeIntent);
							return;
						}
						bundle.putString("name_Mark",getString(R.string.REITSPermission));
						bundle.putInt("type",4100);
						bundle.putInt("mark_type",2);
						startScreen(CDRFragmentActivity.class, bundle);
					}
					//要约收购
					else if (menuName.equals(getString(R.string.TradeMenu_TenderOffer))) {
						startActivity(TenderOfferMenu.class);
					}
					else if(menuName.equals(getString(R.string.TradeMenu_Trade_Setting))){
						startActivity(TradeSettingActivity.class);
					}
					else if(menuName.equals(getString(R.string.Resale_Convertible_Shares))){
						bundle.putInt("type", 0);
						startScreen(ReSaleActivity.class, bundle);
					} 
					break;
				case 1:
					// The type 1 menu matches a smaller set of labels with fixed targets; only the
					// risk-info query branch still depends on a config setting.
					if(menuName.equals(res.getString(R.string.TradeMenu_ThreeTrade))){
						startActivity(ThreeTradeMenu.class);
					}
					else if(menuName.equals(res.getString(R.string.TradeMenu_ElectronSign))){
						bundle.putInt("mark_id", 12376);
						bundle.putString("mark_name", menuName);
						startScreen(ElectronSginMenu.class, bundle);
					}
					else if(menuName.equals(res.getString(R.string.TradeMenu_MoneyFund))){
						startActivity(TianfuFundMenu.class);
					}
					else if(menuName.equals(res.getString(R.string.TradeMenu_Appropriateness))){
						startActivity(AppropriatenessMenu.class );
					} else if (menuName.equals(getString(R.string.TradeAppropriatenessMenu_FXXXCX))) {
						if (AppConfig.isNewAppropriateness()) {
							startActivity(RiskAbilityQuery.class);
						} else {
							queryRiskAbility();
						}
					}
					else if(menuName.equals(res.getString(R.string.TradeMenu_VoteShareholderMeeting))){
						startActivity(VoteShareholderMeetingChioceScreen.class);
					}
					else if(menuName.equals(res.getString(R.string.TradeMenu_Warrant))){
						startActivity(Warrant.class);
					}
					else if(menuName.equals(res.getString(R.string.TradeMenu_RiskAlertBoardOpen))){
						bundle.putInt("Protocol", 1);
						startScreen(SignProtocol.class, bundle);
					}
					else if(menuName.equals(res.getString(R.string.TradeMenu_DelistingBoardOpen))) {
						bundle.putInt("Protocol", 0);
						startScreen(SignProtocol.class, bundle);
					}
					else if(menuName.equals(res.getString(R.string.TradeMenu_ElectronContract))){
						bundle.putInt("id_Mark", 12436);
						bundle.putString("name_Mark", menuName);
						startScreen(ElectronContractQuiry.class, bundle);
					} 
					break;	
				}
			}
		}
	}	

	@Override
	protected void changeLookFace(LookFace lookface) {
		super.changeLookFace(lookface);
		header.refreshLookFace();
	}

	@Override
	public void createTitleObj(final Context context, DzhHeader.TitleConfig config) {
		// The title follows menuType, so menuType must already be set by initView when the header
		// asks for its configuration.
		String title = getMenuTitle(menuType);
		config.style = 40;
		config.title = title;
		// 标题点击监听
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader dzhHeader) {
		header = dzhHeader;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key opens stock search and the back key finishes; returning false reports the
		// key as not consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			startActivity(SearchStockScreen.class);
		}

		//使手机的返回键退出当前的界面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public boolean OnChildClick(View v) {
		// The header passes the clicked child's tag; a tag of 0 closes this screen.
		int mark = (Integer) v.getTag();
		if (mark == 0) {
			finish();
		}
		return false;
	}
	
	/**
	 * 响应其它界面的返回事件，返回结果为1时关闭当前界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 from any screen started for a result, such as the password screens,
		// closes this menu as well.
		if (resultCode == 1) {
			finish();
		}
	}
	
	@Override
	public void init(Bundle bundle) {
		// The base initialisation runs before initView, which sets the layout and reads the type
		// extra.
		super.init(bundle);
		initView();
	}
	
	public void showExitConfirm() {
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle("提示");
		// The confirmation text depends on the configured flag; both variants run the same confirm
		// action.
		if (AppConfig.getFlag() == 8686) {
			dialog.setContentText("您确定要退出账户吗？");
		}
		else {
			dialog.setContentText("你确定退出？");
		}
		dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
				@Override
				public void onListener() {
					// Logs out and clears the trade session before finishing this screen, then
					// finishes the static activeInstance if one is set.
					TradeUtils.logout();
					TradeSession.getInstance().clear();
					finish();
					//关闭当前可能已经打开的登录界面
					if (activeInstance != null) {
						activeInstance.finish();
					}
				}
			});
		dialog.setCancelButton(getString(R.string.cancel), null);
		dialog.showIn(this);
	}
	
	/*****************风险测评查询 start***********************************/
	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		// A null response is ignored after the base class has handled it.
		if (response == null) {
			return;
		}

	//----- 风险测评查询----------------------------------------------------
		else if (request == queryRequest) {
			// Only replies to the current queryRequest are handled here, and they are cast to
			// TradeResponse2 to reach the packet.
			CryptoPacket packet = ((TradeResponse2) response).getTradePack();
			// Parsing happens only when checkConnected accepts the packet; otherwise nothing more
			// is shown here.
			if (CryptoPacket.checkConnected(packet, this)) {
				TradePacket pack = TradePacket.parse(packet.getPayload());
				// A failed reply shows the server message in a centred short toast and stops,
				// leaving AppropriatenessMenu's fields unchanged.
				if (!pack.isSuccess()) {
					Toast toast = Toast.makeText(this, pack.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				//查询风险等级
				pack.getString(0, "1393");
				// The results go into static fields of AppropriatenessMenu, so they stay visible
				// to that screen after this reply.
				AppropriatenessMenu.riskType = pack.getString(0, "1336");
				AppropriatenessMenu.riskLevel = pack.getString(0, "1322");
				String appropriatenessResult = pack.getString(0,"1351");
				AppropriatenessMenu.riskExpiryDate = pack.getString(0, "1337");//风险测评到期日		
				// An empty risk type or level gives the not-found prompt, whatever the expiry
				// field holds.
				if (TextUtils.isEmpty(AppropriatenessMenu.riskType) || TextUtils.isEmpty(AppropriatenessMenu.riskLevel)){
					promptTrade("未查询到您的风险等级");
				} else {

					StringBuilder sb = new StringBuilder();
					// The message starts with level and type; when an expiry is present a second
					// line adds it, followed by either an expired notice or a reminder to retest
					// before that date.
					sb.append("当前用户风险等级："+ AppropriatenessMenu.riskLevel + "," + AppropriatenessMenu.riskType + "。");	
					if (AppropriatenessMenu.riskExpiryDate != null) {
						sb.append("\n风险测评到期日为："+ AppropriatenessMenu.riskExpiryDate + "," );
					}
					// Both dates are compared as numbers. For example, an expiry converting to 100
					// against a current date of 200 gives the expired notice, while an equal or
					// later expiry gives the reminder.
					if (AppropriatenessMenu.riskExpiryDate != null && Functions.toLong(AppropriatenessMenu.riskExpiryDate) < Functions.toLong(TradeUtils.getCurrentDate())) {
						sb.append("您的风险测评已过期，请再次参加测评。");
					} else if (AppropriatenessMenu.riskExpiryDate != null) {
						sb.append("请于此日期前再次参加测评。");
					}
					promptTrade(sb.toString());
				}
			}
		} 
		
	}
	/*****************风险测评查询 end***********************************/
}
