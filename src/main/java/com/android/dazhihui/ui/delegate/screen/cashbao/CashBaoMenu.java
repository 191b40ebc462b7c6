/*
 * Shows the cash-product menu as a numbered list and sends each chosen entry to a query, handler
 * or signing screen, passing request codes and the entry's name in a Bundle; for many entries the
 * target screen depends on AppConfig.getFlag(). Two entries, one-key signing and, for most flags,
 * quick cash, first need the account's signing status, so they record the entry in selectedName
 * and send request 12796. handleResponse turns the reply into a SignInfo for dispatchSignStatus,
 * which opens a signing or quick-cash screen or asks the user to sign through requestSignInfo
 * (request 12376). The reply to 12376 either opens quick cash, when waitingQuickCash was set
 * together with pendingSignStatus, or is parsed into an ElecSignInfo that starts the electronic
 * signing screen. Replies are matched to their requests by identity against the stored request
 * fields.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class CashBaoMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
	private DzhHeader header;
	private String[] menuItems;
	/**
	 * Holds the latest status request so handleResponse can recognise its reply; a reassigned
	 * field means replies to older requests no longer match.
	 */
	private TradeRequest protocolRequest = null;
	/**
	 * Records which menu entry asked for the signing status; dispatchSignStatus reads it, and
	 * while it is still empty the reply leads nowhere.
	 */
	private String selectedName = "";
	
	private TradeRequest signRequest;
	/**
	 * Set together with pendingSignStatus just after a quick-cash signing request is sent, and
	 * cleared only when an OK reply to signRequest arrives.
	 */
	private boolean waitingQuickCash = false;
	private SignInfo pendingSignStatus;
	
	/**
	 * Loads the string array once and caches it, so later callers get the same array object,
	 * including any edits made to it.
	 */
	private String[] getMenuItems() {
		if (menuItems == null) {
			menuItems = getResources().getStringArray(R.array.CashBaoMenu);
		}
		return menuItems;
	}

	// 查询签约状态
	private void requestProtocol() {
		// With no login the request is never sent, so choosing the entry has no visible effect.
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		
		TradePacket tradePacket = TradeUtils.createPacket("12796");
		CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.getBytes());
		CryptoPacket[] cryptoPackets = new CryptoPacket[] { cryptoPacket };

		protocolRequest = new TradeRequest(cryptoPackets);
		registRequestListener(protocolRequest);
		sendRequest(protocolRequest, true);
	}

	class MenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows read "N.label" because init prefixes the numbers; everything up to and
			// including the first dot is cut off, e.g. "3.ABC" becomes "ABC". Without a dot,
			// indexOf gives -1 and the whole text is kept.
			TextView tv = (TextView) view.findViewById(R.id.child_tv);
			String name = tv.getText().toString();
			name = name.substring(name.indexOf(".") + 1);
			onMenuItemSelected(name);
		}
	}

	/**
	 * Compares the name with each menu string resource in turn; the first match wins and a name
	 * that matches none does nothing. One bundle is shared, but some branches ignore it.
	 */
	public void onMenuItemSelected(String name) {
		Bundle bundle = new Bundle();
		
		Resources resources = getResources();
		// Opens no screen here; the screen is chosen later, in dispatchSignStatus, once the 12796
		// reply arrives.
		if (name.equals(resources.getString(R.string.CashBaoMenu_YJQY))) {
			selectedName = name;
			requestProtocol();
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_DZQMHDS))) {
			bundle.putInt("id_Mark", 12376);
			bundle.putString("name_Mark", name);
			bundle.putInt("protocoltype", 0);
			startScreen(CashBaoQuirys.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_XYQS))) {
			// 协议签署
			bundle.putInt("id_Mark", 12376);
			bundle.putInt("protocoltype", 1);
			bundle.putString("name_Mark", name);
			startScreen(CashBaoQuirys.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_JJKH))) {
			// Uses a bundle of its own with "type" and "xjb" keys instead of the shared one.
			Bundle bundle2 = new Bundle();
			bundle2.putInt("type", 6);
			bundle2.putBoolean("xjb", true);
			startScreen(TipActivity.class, bundle2);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_JHZCGLJHDZHT))) {
			// 激活资产管理计划电子合同
			bundle.putInt("id_Mark", 12382);
			bundle.putString("name_Mark", name);
			startScreen(CashBaoQuirys.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_XJBJY))) {
			// 现金宝交易
			if (AppConfig.getFlag() == 8647 || AppConfig.getFlag() == 8654 || AppConfig.getFlag() == 8624
					|| AppConfig.getFlag() == 8675 || AppConfig.getFlag() == 8626 || AppConfig.getFlag() == 8661) {
				// For the six flags checked above, the entry becomes a query screen with code
				// 12300 and mark_type 1; every other flag gets the handler screen with 12306.
				bundle.putInt("id_Mark", 12300);
				bundle.putString("name_Mark", name);
				bundle.putInt("mark_type", 1);
				startScreen(CashBaoQuirys.class, bundle);
			} else {
				bundle.putInt("id_Mark", 12306);
				bundle.putString("name_Mark", name);
				startScreen(CashBaoHandler.class, bundle);
			}
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_ZJBLGDSZ))) {
			bundle.putInt("id_Mark", 12308);
			bundle.putString("name_Mark", name);
			startScreen(CashBaoEntrust.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_XJBZTWH))) {
			// 现金宝状态维护
			if (AppConfig.getFlag() == 8601 || AppConfig.getFlag() == 8659 || AppConfig.getFlag() == 8660
					|| AppConfig.getFlag() == 8657 || AppConfig.getFlag() == 8606 || AppConfig.getFlag() == 8675
					|| AppConfig.getFlag() == 8626) {
				// Both branches send 12304 and the same name; only the target screen depends on
				// the flag.
				bundle.putInt("id_Mark", 12304);
				bundle.putString("name_Mark", name);
				startScreen(CashBaoHandler.class, bundle);
			} else {
				bundle.putInt("id_Mark", 12304);
				bundle.putString("name_Mark", name);
				startScreen(CashBaoEntrust.class, bundle);
			}
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_YYQKCX))) {
			bundle.putInt("id_Mark", 12314);
			bundle.putString("name_Mark", name);
			bundle.putInt("mark_type", 0);
			startScreen(CashBaoQuirys.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_YYQKCX_WithTrade))) {
			// Differs from the entry above only in mark_type, 1 here against 0 there.
			bundle.putInt("id_Mark", 12314);
			bundle.putString("name_Mark", name);
			bundle.putInt("mark_type", 1);
			startScreen(CashBaoQuirys.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_YYQK))) {
			// Four routes: flags 8601 and 8662 get the handler with query 12318, 8624 gets the
			// reservation handler with the same codes, the five flags in the next test get the
			// handler with query 12300, and any other flag gets the appointment screen with no
			// bundle.
			if (AppConfig.getFlag() == 8601 || AppConfig.getFlag() == 8662) {
				bundle.putInt("id_Mark", 12312);
				bundle.putInt("query_Mark", 12318);
				bundle.putString("name_Mark", name);
				startScreen(CashBaoHandler.class, bundle);
			} else if (AppConfig.getFlag() == 8624) {
				bundle.putInt("id_Mark", 12312);
				bundle.putInt("query_Mark", 12318);
				bundle.putString("name_Mark", name);
				startScreen(CashBaoHandlerReservation.class, bundle);
			} else if (AppConfig.getFlag() == 8659 || AppConfig.getFlag() == 8660 || AppConfig.getFlag() == 8665
					|| AppConfig.getFlag() == 8675 || AppConfig.getFlag() == 8626) {
				bundle.putInt("id_Mark", 12312);
				bundle.putInt("query_Mark", 12300);
				bundle.putString("name_Mark", name);
				startScreen(CashBaoHandler.class, bundle);
			} else {
				startActivity(CashBaoAppointment.class);
			}
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_ZZJHCX))) {
			bundle.putInt("id_Mark", 12300);
			bundle.putString("name_Mark", name);
			startScreen(CashBaoFragmentActivity.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_XJBQY))) {
			// 现金宝签约
			bundle.putInt("id_Mark", 12296);
			bundle.putString("name_Mark", name);
			startScreen(CashBaoHandler.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_YYQKCD))) {
			bundle.putInt("id_Mark", 12314);
			bundle.putInt("trade_trade", 12316);
			bundle.putString("name_Mark", name);
			startScreen(CashBaoFragmentActivity.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_XJBWTCX))) {
			// 委托查询
			bundle.putInt("id_Mark", 12454);
			bundle.putString("name_Mark", name);
			startScreen(CashBaoTabFragmentActivity.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_XJBDRWTCX))) {
			// 当日委托查询
			bundle.putInt("id_Mark", 12454);
			bundle.putString("name_Mark", name);
			startScreen(CashBaoFragmentActivity.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_XJBLSWTCX))) {
			// 历史委托查询
			bundle.putInt("id_Mark", 12454);
			bundle.putString("name_Mark", name);
			bundle.putBoolean("History_Mark", true);
			startScreen(CashBaoFragmentActivity.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_KSQKCX))) {
			bundle.putInt("id_Mark", 12976);
			bundle.putString("name_Mark", name);
			bundle.putBoolean("History_Mark", true);
			startScreen(CashBaoFragmentActivity.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_KSQX))) {
			// 快速取现
			selectedName = name;
			// These three flags open quick cash directly; all others check the signing status
			// first, and dispatchSignStatus decides from the reply.
			if (AppConfig.getFlag() == 8665 || AppConfig.getFlag() == 8662
					|| AppConfig.getFlag() == 8626) {
				bundle.putString("name_Mark", name);
				startScreen(CashBaoQuickCash1.class, bundle);
			} else {
				requestProtocol();
			}
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_LSCJCX))) {
			// 历史成交查询
			bundle.putInt("id_Mark", 12456);
			bundle.putString("name_Mark", name);
			bundle.putBoolean("History_Mark", true);
			startScreen(CashBaoFragmentActivity.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_CPXXCX))) {
			// 产品信息查询
			bundle.putInt("id_Mark", 12294);
			bundle.putString("name_Mark", name);
			bundle.putBoolean("History_Mark", false);
			startScreen(CashBaoFragmentActivity.class, bundle);
		} else if (name.equals(resources.getString(R.string.TradeStockMoreMenu_Transfer))) {
			startActivity(TransferMenuNew.class);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_YQDZHTCX))) {
			bundle.putInt("id_Mark", 12302);
			bundle.putString("name_Mark", name);
			startScreen(CashBaoQuirys.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_XJBSG))) {
			// 现金宝申购
			bundle.putInt("id_Mark", 22030);
			bundle.putInt("query_Mark", 12294);
			bundle.putString("name_Mark", name);
			startScreen(CashBaoHandler.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_XJBSH))) {
			// 现金宝赎回
			bundle.putInt("id_Mark", 12492);
			bundle.putString("name_Mark", name);
			startScreen(CashBaoHandler.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_XJBSHCD))) {
			bundle.putInt("id_Mark", 12520);
			bundle.putString("name_Mark", name);
			startScreen(CashBaoFragmentActivity.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_XJBFECX))) {
			// 份额查询
			bundle.putInt("id_Mark", 12310);
			bundle.putString("name_Mark", name);
			startScreen(CashBaoFragmentActivity.class, bundle);
		} else if (name.equals(resources.getString(R.string.CashBaoMenu_XJBDJCX))) {
			// 冻结查询
			bundle.putInt("id_Mark", 12298);
			bundle.putString("name_Mark", name);
			startScreen(CashBaoFragmentActivity.class, bundle);
		}
	}

	@Override
	protected void changeLookFace(LookFace lf) {
		super.changeLookFace(lf);
		header.refreshLookFace();
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		// The base class handles the reply first; the cast assumes every reply for this screen is
		// a TradeResponse2, and nothing is parsed unless checkConnected accepts the packet.
		super.handleResponse(request, response);
		TradeResponse2 res = (TradeResponse2) response;
		CryptoPacket data = res.getTradePack();
		if (CryptoPacket.checkConnected(data, this)) {
			// Identity comparison, so only the reply to the stored request object is handled here.
			if (request == protocolRequest) {
				TradePacket resp = TradePacket.parse(data.getPayload());
				if (!resp.isOk()) {
					promptTrade(resp.getMessage());
				} else {
					int nums = resp.getRowCount();
					// An OK reply with no rows gives no SignInfo, so nothing happens.
					if (nums > 0) {
						// The "1".equals checks cannot fail on null, so a missing field counts as
						// false.
						dispatchSignStatus(new SignInfo(Functions.nonNull(resp.getField(0, "1090")),
								Functions.nonNull(resp.getField(0, "1115")), Functions.nonNull(resp.getField(0, "1800")),
								"1".equals(resp.getField(0, "1863")), "1".equals(resp.getField(0, "6040")),
								"1".equals(resp.getField(0, "6041")), "1".equals(resp.getField(0, "6154")),
								"1".equals(resp.getField(0, "6156")), "1".equals(resp.getField(0, "1946"))));
					}
				}
			} else if (request == signRequest) {
				TradePacket resp = TradePacket.parse(data.getPayload());
				if (!resp.isOk()) {
					promptTrade(resp.getMessage());
				} else {
					// This reply came from the quick-cash path, so the status saved before sending
					// is used and the reply rows are not read.
					if (waitingQuickCash) {
						waitingQuickCash = false;
						openQuickCash(pendingSignStatus);
					} else {
						int nums = resp.getRowCount();
						if (nums > 0) {
							String signStr = Functions.nonNull(resp.getField(0, "1867"));
							String m = Functions.nonNull(resp.getField(0, "1090"));
							String p = Functions.nonNull(resp.getField(0, "1115"));
							String marketcode = Functions.nonNull(resp.getField(0, "1864"));
							String zjhm = Functions.nonNull(resp.getField(0, "1865"));
							String contractDate = Functions.nonNull(resp.getField(0, "1800"));
							String secutype = Functions.nonNull(resp.getField(0, "1819"));
							String tradedate = Functions.nonNull(resp.getField(0, "1021"));
							
							// Rows from the signing string become SignDomin entries that are
							// passed with the other fields to the signing screen.
							ArrayList<SignDomin> list = parseSignDomins(signStr);
							ElecSignInfo info = new ElecSignInfo(m, p, contractDate, marketcode, secutype, tradedate, zjhm, signStr, list);
							startElecSign(info);
						}
					}
				}
			}
		}
	}

	/**
	 * Copies eight values from info into the bundle under id_ keys, with id_Mark 12376, the same
	 * code requestSignInfo sends.
	 */
	private void startElecSign(ElecSignInfo info) {
		Bundle bundle = new Bundle();
		bundle.putInt("id_Mark", 12376);
		bundle.putString("id_fundcode", info.fundCode);
		bundle.putString("id_fundcompany", info.fundCompanyCode);
		bundle.putString("id_document", info.document);
		bundle.putString("id_callARG", info.signAccount);
		bundle.putString("id_protocol", info.productCode);
		bundle.putString("id_prompttext", info.promptText);
		bundle.putString("id_signtype", info.signType);
		bundle.putString("id_accounttype", info.accountType);
		// Flag 8659's own signing screen is not part of this program: CashBaoElectronSign serves
		// every flag with the same bundle.
		startScreen(CashBaoElectronSign.class, bundle);
	}
	
	/**
	 * Splits on char 2 and builds one SignDomin from each four consecutive pieces, in order.
	 */
	private ArrayList<SignDomin> parseSignDomins(String s) {
		ArrayList<SignDomin> list = new ArrayList<SignDomin>();
		
		final char TRADE_CHAR02 = (char) 2;
		String spliter = "\\" + String.valueOf(TRADE_CHAR02);
		// The -1 limit keeps trailing empty pieces, so empty last fields still count toward the
		// groups of four.
		String[] split = s.split(spliter, -1);
		
		// Leftover pieces are dropped: "a,b,c,d,e" split on char 2 gives 5 pieces, count 1 and "e"
		// is ignored; an empty string gives one piece and an empty list.
		int count = split.length / 4;
		for (int i = 0; i < count; i++) {
			int j = i * 4;
			SignDomin signDomin = new SignDomin(split[j + 0], 
					split[j + 1], split[j + 2], split[j + 3]);
			list.add(signDomin);
		}
		
		return list;
	}
	
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig header) {
		header.title = getResources().getString(R.string.TradeMenu_CashBao);
		header.style = 40;
		header.listener = this;
	}

	@Override
	public boolean OnChildClick(View v) {
		// Only the back tag closes the screen; false is returned in every case.
		if (((Integer) v.getTag()).intValue() == DzhHeader.TAG_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_fundmenu);

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);

		// Writes the numbers into the cached array itself, so menuItems holds the "N." prefixed
		// labels from here on.
		String[] menu = getMenuItems();
		for (int i = 0; i < menu.length; ++i) {
			menu[i] = ((i + 1) + "." + menu[i]);
		}

		listView.setAdapter(new ChildItemAdapter(this, menu));
		listView.setOnItemClickListener(new MenuItemClickListener());
	}
	
	/**
	 * Unlike requestProtocol, this sends without checking the login state; storing signRequest
	 * lets handleResponse tell its reply apart.
	 */
	public void requestSignInfo() {
		TradePacket tradePacket = TradeUtils.createPacket("12376");
		tradePacket.setField("1026", "7");
		tradePacket.setField("6002", "");
		CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.getBytes());
		CryptoPacket[] cryptoPackets = new CryptoPacket[] { cryptoPacket };

		signRequest = new TradeRequest(cryptoPackets);
		registRequestListener(signRequest);
		sendRequest(signRequest, true);
	}
	
	private void dispatchSignStatus(SignInfo signStatus) {
		// selectedName is set only by the one-key signing and quick-cash entries, so any other
		// value makes this method do nothing.
		if (selectedName.equals(getString(R.string.CashBaoMenu_YJQY))) {
			// Flag 8659 always opens the one-key signing screen; other flags open it only when one
			// of the four signed flags is false.
			if (AppConfig.getFlag() == 8659) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("SignInfo", signStatus);
				startScreen(CashBaoOneKeySignActivity.class, bundle);
			} else {
				if (signStatus.tradeSigned && signStatus.taSigned
						&& signStatus.contractSigned && signStatus.elecSigned) {
					promptTrade("您已完成签约");
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("SignInfo", signStatus);
					startScreen(CashBaoOneKeySignActivity.class, bundle);
				}
			}
		} else if (selectedName.equals(getString(R.string.CashBaoMenu_KSQX))) {
			if (AppConfig.getFlag() == 8659) {
				// All four flags must be true before quick cash continues; otherwise a dialog
				// offers the one-key signing screen.
				if (signStatus.taSigned && signStatus.tradeSigned
						&& signStatus.contractSigned && signStatus.elecSigned) {
					// The flag and saved status are read when the signRequest reply arrives, and
					// they route it to openQuickCash.
					requestSignInfo();
					waitingQuickCash = true;
					pendingSignStatus = signStatus;
				} else {
					promptTrade("信息提示", "您尚未开通稳德利保证金理财功能，"
							+ "请点先开通。", "去开通", "取消", new ConfirmDialog.ConfirmListener() {
						@Override
						public void onListener() {
							Bundle bundle = new Bundle();
							bundle.putSerializable("SignInfo", signStatus);
							startScreen(CashBaoOneKeySignActivity.class, bundle);
						}
					}, null, null);
				}
			} else {
				// Other flags check only elecSignReady: when set they open CashBaoQuickCash1 with
				// the entry name, and otherwise they offer to sign.
				if (signStatus.elecSignReady) {
					Bundle bundle = new Bundle();
					bundle.putString("name_Mark", selectedName);
					startScreen(CashBaoQuickCash1.class, bundle);
				} else {
					promptTrade("提示信息", "您未签约"
							+ (AppConfig.getFlag() == 8657 ? "月月红" : "现金宝")
							+ "快取业务，请先进行协议签约，谢谢！", "签约", "取消",
							new ConfirmDialog.ConfirmListener() {
								@Override
								public void onListener() {
									// This path does not set waitingQuickCash, so unless it is
									// still set from an earlier quick-cash request, the reply
									// opens the electronic signing screen.
									requestSignInfo();
								}
							}, null, null);
				}
			}
		}
	}
	
	/**
	 * Reached from the 8659 quick-cash path: a ready electronic signature opens CashBaoQuickCash
	 * with no bundle, and otherwise the user is asked to sign again.
	 */
	private void openQuickCash(SignInfo signStatus) {
		if (signStatus.elecSignReady) {
			startActivity(CashBaoQuickCash.class);
		} else {
			promptTrade("信息提示", "您未签约稳德利快取业务，请先进行协议签约，谢谢！", "签约", "取消",
					new ConfirmDialog.ConfirmListener() {
						@Override
						public void onListener() {
							requestSignInfo();
						}
					}, null, null);
		}
	}
}
