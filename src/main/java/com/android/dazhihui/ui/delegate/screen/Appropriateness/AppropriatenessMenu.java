/*
 * Shows the investor-suitability menu as a numbered list and sends each tap to a screen, a dialog
 * or a risk-level query, chosen by comparing the tapped text with string resources.
 * queryRiskAbility sends a trade packet and stores it in request, tagged with a Boolean mode.
 * handleResponse accepts only the reply to that stored request and uses the tag to choose its
 * branch. With the tag true, the reply decides whether risk evaluation may start. With the tag
 * false, the reply fills the static risk fields and is shown to the user as a prompt.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

/**
 * 投资者适当性管理
 */
public class AppropriatenessMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
	/** 风险等级*/
	public static String riskLevel;
	/** 风险类型*/
	public static String riskType;
	/** 风险测评到期日*/
	public static String riskExpiryDate;
	
	public static String appropriatenessKeyA;
	public static String riskTestKeyB;

	/**
	 * Kept up to date by getTitle, so changeLookFace refreshes whichever header was last set up.
	 */
	private DzhHeader header;
	/**
	 * Cached resource array, which initView then numbers in place, so the stored entries keep
	 * their "n." prefixes.
	 */
	private String[] menuItems;
	/** 风险等级查询请求*/
	private TradeRequest request = null;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		initView();
	}

	public void initView() {
		setContentView(R.layout.trade_fundmenu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
		String[] items = getMenuItems();

		for (int i = 0; i < items.length; i++) {
			// Prefixes the 1-based position, so the first entry "X" becomes "1.X"; the click
			// listener strips this prefix again before matching.
			items[i] = (i + 1) + "." + items[i];
		}

		listView.setAdapter(new ChildItemAdapter(this, items));
		listView.setOnItemClickListener(new MenuItemClickListener());
	}

	private String[] getMenuItems() {
		if (menuItems == null) {
			menuItems = getResources().getStringArray(R.array.TradeAppropriatenessMenu);
		}
		return menuItems;
	}

	class MenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 业务菜单功能跳转的name数据
			String str = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
			// Keeps the text after the first dot: "1.X" gives "X", and text with no dot is kept
			// whole because indexOf returns -1 and -1 + 1 is 0.
			String name = str.substring(str.indexOf(".") + 1);

			onMenuItemClick(name);

		}
	}

	public void onMenuItemClick(final String name) {
		Resources res = getResources();
		// Matching is by display text, so each menu entry must equal one of these resource strings
		// exactly; a tap on any other entry does nothing.
		if (name.equals(res.getString(R.string.TradeAppropriatenessMenu_FXCSNLPC))) {
			// 风险测试能力评测
			if (8677 == AppConfig.getFlag()) {
				// Under this flag, evaluation starts only after the server reply shows the
				// previous evaluation's date has been reached.
				queryRiskAbility(true);
			} else {
				// 进入正常风险测评流程
				TradeUtils.startRiskEvaluation(AppropriatenessMenu.this, 2);
			}
		} else if (name.equals(res.getString(R.string.TradeAppropriatenessMenu_FXXXCX))) {
			// 查询
			if (AppConfig.isNewAppropriateness()) {
				// The new suitability mode opens a query screen instead of the prompt built in
				// handleResponse.
				startScreen(RiskAbilityQuery.class);
			} else {
				queryRiskAbility(false);
			}
		} else if (name.equals(res.getString(R.string.TradeAppropriatenessMenu_KHXXCSXG))) {
			// 修改
			startScreen(CustomerInformation.class);
		} else if (name.equals(res.getString(R.string.TradeAppropriatenessMenu_FXBPPQRS))) {
			// 风险揭示书重新签署
			AppropriatenessFlow.getInstance().showRiskLevelDialog(this, "8", "", TradeUtils.tradeType == 1 ? "1" : "0", "0");
		}
	}
		
	/**
	 * 查询风险等级；isCheckAbility 为 true 时用于判断能否进入风险测评流程
	 */
	public void queryRiskAbility(boolean isCheckAbility) {
		TradePacket tp = TradeUtils.createPacket("12282");
		tp.put("1671", "1");
		CryptoPacket[] cryptoPacket = { new CryptoPacket(tp.getBytes()) };
		request = new TradeRequest(cryptoPacket);
		// The tag carries the mode to handleResponse, because both modes share one request field
		// and one reply handler.
		request.setTag(Boolean.valueOf(isCheckAbility));
		registRequestListener(request);
		sendRequest(request, true);
	}

	/**
	 * 换肤
	 */
	@Override
	protected void changeLookFace(LookFace look) {
		super.changeLookFace(look);
		header.refreshLookFace();
	}

	@Override
	public void getTitle(DzhHeader mHeader) {
		header = mHeader;
	}
	
	@Override
	public void createTitleObj(Context c, DzhHeader.TitleConfig conf) {
		conf.title = getResources().getString(R.string.TradeMenu_Appropriateness);
		conf.style = 40;
		conf.listener = this;
	}

	@Override
	public boolean OnChildClick(View v) {
		// Assumes every clicked header child has an Integer tag; only the back tag is handled, and
		// the method always returns false.
		int id = (Integer) v.getTag();
		switch (id) {
		case DzhHeader.TAG_BACK:
			finish();
			break;
		}

		return false;
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		if (response == null) {
			return;
		}
		
		// Identity check against the last request sent, so a reply to an earlier query that has
		// since been replaced is ignored.
		if (request == this.request) {
			TradeResponse2 resp = (TradeResponse2)response;
			CryptoPacket cp = resp.getTradePack();
			// Stops when the connection check on the reply packet fails, before any payload is
			// parsed.
			if (!CryptoPacket.checkConnected(cp, this)) {
				return;
			}
			TradePacket tp = TradePacket.parse(cp.getPayload());
			if(!tp.isSuccess()){
				Toast toast = Toast.makeText(this, tp.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// Unboxes the mode set in queryRiskAbility: true means the evaluation gate, false
			// means showing the risk details.
			Boolean check = (Boolean) request.getTag();
			if (check) {
				String expiryDate = tp.getString(0, "6280");
				// Both dates are compared as integers; while today's value is still below the
				// returned date, evaluation is refused with a prompt.
				if (Functions.toInt(TradeUtils.getCurrentDate()) < Functions.toInt(expiryDate) ) {
					promptTrade("尊敬的客户： \n根据投资者适当性管理规则，目前您不能进行风险测评！有问题请与开户券商及时联系！ ");
				} else {
					// 进入正常风险测评流程
					TradeUtils.startRiskEvaluation(AppropriatenessMenu.this, 2);
				}
			} else {
				tp.getString(0, "1393");
				riskLevel = tp.getString(0, "1336");
				riskType = tp.getString(0, "1322");
				tp.getString(0, "1351");
				riskExpiryDate = tp.getString(0, "1337");
				// Both level and type must be non-empty for the summary; otherwise a not-found
				// prompt is shown.
				if (!TextUtils.isEmpty(riskLevel) && !TextUtils.isEmpty(riskType)) {
					StringBuilder sb = new StringBuilder();
					sb.append("当前用户风险等级：" + riskType + ","  + riskLevel+"。");
					// A null expiry leaves out both expiry sentences, so only the level line is
					// shown.
					if(null != riskExpiryDate) {
						sb.append("\n风险测评到期日为：" + riskExpiryDate+",");
					}
					// An expiry value below today's value marks the evaluation as expired;
					// otherwise the user is told to re-evaluate before that date.
					if (null != riskExpiryDate && Functions.toInt(riskExpiryDate) < Functions.toInt(TradeUtils.getCurrentDate())) {
						sb.append("您的风险测评已过期，请再次参加测评。");
					} else if(null != riskExpiryDate){
						sb.append("请于此日期前再次参加测评。");
					}
					promptTrade(sb.toString());
				} else {
					promptTrade("未查询到您的风险等级");
				}
			}
		}
	}
}
