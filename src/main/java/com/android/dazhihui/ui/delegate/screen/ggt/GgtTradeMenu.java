/*
 * Shows the Hong Kong connect trading menu for the Shanghai link (shSzType 0) or the Shenzhen link
 * (shSzType 1), and sends each tapped item to a query, order or declaration screen, usually
 * passing the link type along. init loads the string array for that link and numbers its entries.
 * The click listener strips the number off again, so onMenuItemSelected can compare the bare label
 * with string resources. The open item sends a 12876 trade request. handleResponse acts only on
 * the reply to that stored request and, depending on the AppConfig flag, either runs
 * showOpenDialog's status checks or goes to buying with an account part picked by the static
 * selectedIndex. Static fields such as riskTip, accountCode and selectedIndex are shared by all
 * instances, and classifyMenuItems splits TradeUtils.accounts by type into two static arrays.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;

/**
 * Acts as its own header listener, so the header's title setup, header callback and back-button
 * clicks all come back to this activity.
 */
public class GgtTradeMenu extends DelegateBaseActivity implements
		DzhHeader.HeaderListener, DzhHeader.ChildClickListener {
	/**
	 * Holds the labels after init has prefixed them with "1.", "2." and so on; the same array
	 * backs the adapter.
	 */
	private String[] mItems;
	private TradeMenuAdapter mAdapter;
	/**
	 * Stays 0 when there are no extras or the key is absent, so the Shanghai menu is the default.
	 */
	private int shSzType;// 标记是沪港通还是深港通
	/**
	 * Read by createTitleObj; stays null when the activity starts without extras.
	 */
	private String title;
	/** 沪深港通开通 */
	private TradeRequest request;
	/** 风险提示 */
	public static String riskTip;

	/** 类型为17的菜单项 */
	public static String[][] type17Items;
	/** 类型为21的菜单项 */
	public static String[][] type21Items;
	/**
	 * Public static arrays that other screens can read; nothing in this class assigns them.
	 */
	public static String[][] reservedItems;
	public static String[][] reservedGroups;
	private DzhHeader titleHeader;

	/**
	 * The extras are read before titleHeader.setup, so title and shSzType are already set when the
	 * header and menu are built.
	 */
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.trademenu_layout);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			shSzType = bundle.getInt("sh_sz_type");
			// Falls back to the generic Hong Kong connect trade title when the caller gives none.
			title = bundle.getString("title", getString(R.string.TradeMenu_GgtTrade));
		}
		titleHeader = (DzhHeader) findViewById(R.id.addTitle);
		titleHeader.setup(this, this);
		ListView mListView = (ListView) findViewById(R.id.TradeMenu_ListView);
		// loadMenuItems fills mItems only while it is null; the loop below then rewrites those
		// same entries in place, e.g. "委托撤单" at index 2 becomes "3.委托撤单".
		mItems = loadMenuItems();
		for (int i = 0; i < mItems.length; i++) {
			mItems[i] = (i + 1) + "." + mItems[i];
		}
		mAdapter = new TradeMenuAdapter(this, mItems);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new MenuItemClickListener());
	}

	/**
	 * Only shSzType 0 or 1 selects an array; any other value leaves mItems as it was.
	 */
	private String[] loadMenuItems() {
		if (mItems == null) {
			Resources res = this.getResources();
			if (this.shSzType == 0) {// 沪港通
				mItems = res.getStringArray(R.array.TradeHk);
			} else if (this.shSzType == 1) {// 深港通
				mItems = res.getStringArray(R.array.TradeSgt);
			}
		}
		return mItems;
	}

	@Override
	protected void changeLookFace(LookFace mLookFace) {
		super.changeLookFace(mLookFace);
		titleHeader.refreshLookFace();
	}

	/**
	 * Turns a tapped row back into its plain label, because onMenuItemSelected matches labels and
	 * not positions.
	 */
	private class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			TextView view2 = (TextView) view.findViewById(R.id.child_tv);
			String strMarkName = view2.getText().toString();
			// Drops everything up to the first dot, e.g. "3.委托撤单" gives "委托撤单". The numeric prefix
			// never contains a dot, so a dot inside the label itself is kept.
			String temp = strMarkName.substring(strMarkName.indexOf(".") + 1);
			onMenuItemSelected(temp);
		}
	}

	/**
	 * A plain list adapter over the numbered labels. Rows use the ViewHolder pattern, so a
	 * recycled convertView only gets its text replaced.
	 */
	class TradeMenuAdapter extends BaseAdapter {
		private String[] items;
		private LayoutInflater inflater;

		public TradeMenuAdapter(Context ctx, String[] items) {
			inflater = LayoutInflater.from(ctx);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated and its holder created only when there is no recycled view; after
			// that, the holder is read back from the view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ui_expandable_child2,
						null);

				holder = new ViewHolder();
				holder.label = (TextView) convertView
						.findViewById(R.id.child_tv);
				ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.label.setText(this.items[position]);

			return convertView;
		}

		class ViewHolder {
			TextView label;
		}
	}

	// 根据不同的选项进行跳转
	private void onMenuItemSelected(String name) {
		// Compares the label with each string resource in turn; a label that matches none of them
		// does nothing. Query screens receive an id_Mark request number, a mark_type and a
		// name_Mark title, and nearly all routes also pass sh_sz_type.
		Resources res = this.getResources();
		if (name.equals(res.getString(R.string.SH_AND_HK_ENTRUST_BUY))) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			bundle.putInt("sh_sz_type", shSzType);
			startScreen(GgtEntrust.class, bundle);

		} else if (name.equals(res.getString(R.string.SH_AND_HK_ENTRUST_SELL))) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			bundle.putInt("sh_sz_type", shSzType);
			startScreen(GgtEntrust.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_ENTRUST_CANCEL))) {// 委托撤单
			Bundle bundle = new Bundle();
			bundle.putInt("id_Mark", 12656);// 请求参数
			bundle.putInt("mark_type", 1);
			bundle.putInt("sh_sz_type", shSzType);
			bundle.putString("name_Mark", res.getString(R.string.SH_AND_HK_ENTRUST_CANCEL));
			startScreen(GgtQuiryActivity.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_CAPTIAL))) {// 资金查询
			Bundle bundle = new Bundle();
			bundle.putInt("id_Mark", 12654);// 请求参数
			bundle.putInt("mark_type", 2);
			bundle.putInt("sh_sz_type", shSzType);
			bundle.putString("name_Mark", res.getString(R.string.SH_AND_HK_CAPTIAL));
			startScreen(GgtQuiryActivity.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_DEAL_QUERY))) {// 成交查询
			Bundle bundle = new Bundle();
			bundle.putString("name_Mark", res.getString(R.string.TradeQueryMenu_DRCX));
			bundle.putInt("sh_sz_type", shSzType);
			// Deal query and entrust query both open the same tab screen and differ only in the
			// name_Mark resource passed to it.
			startScreen(GgtTabFragmentActivity.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_ENTRUST_QUERY))) {// 委托查询
			Bundle bundle = new Bundle();
			bundle.putString("name_Mark", res.getString(R.string.TradeQueryMenu_LSCX));
			bundle.putInt("sh_sz_type", shSzType);
			startScreen(GgtTabFragmentActivity.class, bundle);

		} else if (name.equals(res.getString(R.string.SH_AND_HK_DEAL_TODAY))) {// 当日成交
			Bundle bundle = new Bundle();
			bundle.putInt("id_Mark", 12660);// 请求参数
			bundle.putInt("mark_type", 1);
			bundle.putInt("sh_sz_type", shSzType);
			bundle.putString("name_Mark", res.getString(R.string.SH_AND_HK_DEAL_TODAY));
			startScreen(GgtQuiryActivity.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_ENTRUST_TODAY))) {// 当日委托
			Bundle bundle = new Bundle();
			bundle.putInt("id_Mark", 12658);// 请求参数
			bundle.putInt("mark_type", 1);
			bundle.putInt("sh_sz_type", shSzType);
			bundle.putString("name_Mark", res.getString(R.string.SH_AND_HK_ENTRUST_TODAY));
			startScreen(GgtQuiryActivity.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_DEAL_HISTORY))) {// 历史成交
			Bundle bundle = new Bundle();
			bundle.putInt("id_Mark", 12664);// 请求参数
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", res.getString(R.string.SH_AND_HK_DEAL_HISTORY));
			bundle.putInt("sh_sz_type", shSzType);
			startScreen(GgtQuiryActivity.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_ENTRUST_HISTORY))) {// 历史委托
			Bundle bundle = new Bundle();
			bundle.putInt("id_Mark", 12662);// 请求参数
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", res.getString(R.string.SH_AND_HK_ENTRUST_HISTORY));
			bundle.putInt("sh_sz_type", shSzType);
			startScreen(GgtQuiryActivity.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_DELIVERY_ORDER))) {// 交割单
			Bundle bundle = new Bundle();
			bundle.putInt("id_Mark", 12676);// 请求参数
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", res.getString(R.string.SH_AND_HK_DELIVERY_ORDER));
			bundle.putInt("sh_sz_type", shSzType);
			startScreen(GgtQuiryActivity.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_BEHAVIOR_DECLARE))) {// 行为申报
			Bundle bundle = new Bundle();
			bundle.putInt("sh_sz_type", shSzType);
			startScreen(BehaviorDeclare.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_VOTE_DECLARE))) {// 投票申报
			Bundle bundle = new Bundle();
			bundle.putInt("sh_sz_type", shSzType);
			startScreen(VoteDeclare.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_SUBJECT_MATTER))
				|| name.equals(res.getString(R.string.SZ_AND_HK_SUBJECT_MATTER))) {// 标的事宜
			Bundle bundle = new Bundle();
			bundle.putInt("id_Mark", 12778);// 请求参数
			bundle.putInt("mark_type", 1);
			// This item exists under both a Shanghai and a Shenzhen label, so the tapped label
			// itself is passed as the title instead of one fixed resource.
			bundle.putString("name_Mark", name);
			bundle.putInt("sh_sz_type", shSzType);
			startScreen(GgtQuiryActivity.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_BEHAVIOR_RESULT))) {// 行为申报结果
			Bundle bundle = new Bundle();
			bundle.putInt("id_Mark", 12776);// 请求参数
			bundle.putInt("mark_type", 1);
			bundle.putInt("sh_sz_type", shSzType);
			bundle.putString("name_Mark", name);
			startScreen(GgtQuiryActivity.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_BEHAVIOR_RESULT_HISTORY))) {// 行为申报结果历史查询
			Bundle bundle = new Bundle();
			bundle.putInt("id_Mark", 7);// 请求参数
			bundle.putInt("mark_type", 1);
			bundle.putInt("sh_sz_type", shSzType);
			bundle.putString("name_Mark", name);
			startScreen(GgtQuiryActivity.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_BEHAVIOR_CANCEL))) {// 行为申报撤销
			Bundle bundle = new Bundle();
			bundle.putInt("id_Mark", 6);// 请求参数
			bundle.putInt("mark_type", 1);
			bundle.putInt("sh_sz_type", shSzType);
			bundle.putString("name_Mark", name);
			startScreen(GgtQuiryActivity.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_VOTE_RESULT))) {// 投票结果
			Bundle bundle = new Bundle();
			// Under flags 8646 or 8661, on the Shenzhen link only, vote results use request number
			// 3, the same one as the today's vote result item; every other case uses 12774.
			if ((AppConfig.getFlag() == 8646 || AppConfig.getFlag() == 8661) && shSzType == 1) {
				bundle.putInt("id_Mark", 3);// 请求参数
			} else {
				bundle.putInt("id_Mark", 12774); //请求参数
			}
			bundle.putInt("mark_type", 1);
			bundle.putInt("sh_sz_type", shSzType);
			bundle.putString("name_Mark", res.getString(R.string.SH_AND_HK_VOTE_RESULT));
			startScreen(GgtQuiryActivity.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_VOTE_RESULT_TODAY))) {// 当日投票结果
			Bundle bundle = new Bundle();
			bundle.putInt("id_Mark", 3);// 请求参数
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", name);
			bundle.putInt("sh_sz_type", shSzType);
			startScreen(GgtQuiryActivity.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_VOTE_RESULT_TODAY_HISTORY))) {// 投票结果历史查询
			Bundle bundle = new Bundle();
			bundle.putInt("id_Mark", 4);// 请求参数
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", name);
			bundle.putInt("sh_sz_type", shSzType);
			startScreen(GgtQuiryActivity.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_VOTE_RESULT_DEADLINE))) {// 日内投票明细查询
			Bundle bundle = new Bundle();
			bundle.putInt("id_Mark", 12986);// 请求参数
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", name);
			bundle.putInt("sh_sz_type", shSzType);
			startScreen(GgtQuiryActivity.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_VOTE_RESULT_DEADLINE_HISTORY))) {// 历史投票明细查询
			Bundle bundle = new Bundle();
			bundle.putInt("id_Mark", 5);// 请求参数
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", name);
			bundle.putInt("sh_sz_type", shSzType);
			startScreen(GgtQuiryActivity.class, bundle);
		} else if (name.equals(res.getString(R.string.SH_AND_HK_OPEN))
				|| name.equals(res.getString(R.string.SZ_AND_HK_OPEN))) {// 风险提示(开通)
			// The state is reset before the request is sent: flag 8621 uses the alternate pending
			// flag, and the other flags also reset selectedIndex to 0, which handleResponse later
			// uses to pick the account part.
			if (AppConfig.getFlag() == 8621) {
				hasPendingQueryAlt = false;
			} else {
				hasPendingQuery = false;
				selectedIndex = 0;
			}
			sendOpenStatusRequest();
		} else if (name.equals(res.getString(R.string.SH_AND_HK_ATHORITY))
				|| name.equals(res.getString(R.string.SZ_AND_HK_ATHORITY))) {// 港股通用户授权
			// Flags 8659 and 8664 open a different authorisation screen; both screens receive the
			// link type.
			if (AppConfig.getFlag() == 8659 || AppConfig.getFlag() == 8664) {
				GhGgtAuthorityActivity.start(this, shSzType);
			} else {
				GgtAuthorityActivity.start(this, shSzType);
			}
		}
	}

	/** 发送风险提示请求 */
	private void sendOpenStatusRequest() {
		// Builds a 12876 request that carries the link type in field 6738 and the value "3" in
		// field 2315.
		TradePacket tp = TradeUtils.createPacket("12876");
		tp.putInt("6738", shSzType);
		tp.putString("2315", "3");
		CryptoPacket[] cp = {new CryptoPacket(tp.toBytes())};
		// Kept in a field so handleResponse can tell this reply apart from other requests by
		// comparing references.
		request = new TradeRequest(cp);
		registRequestListener(request);
		sendRequest(request);
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		// Header style 40 with the title taken from the extras; this activity also receives the
		// header's child clicks.
		config.style = 40;
		config.title = title;
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.titleHeader = header;
	}

	@Override
	public boolean OnChildClick(View view) {
		// The view's tag must be an Integer, or the cast throws; only the back tag is handled.
		if (((Integer) view.getTag()).intValue() == DzhHeader.TAG_BACK) {
			finish();
		}
		// Always returns false, even after finishing on back.
		return false;
	}

	/** 将类型为17或21的菜单项分别归类 */
	public static void classifyMenuItems() {
		// Makes two passes over TradeUtils.accounts: the first counts rows whose first column
		// parses to 17 or 21, and the second fills arrays of exactly those sizes. Each row's first
		// column must be numeric, or Integer.parseInt throws.
		int type17Length = 0;
		int type21Length = 0;
		for (int i = 0; i < TradeUtils.accounts.length; i++) {
			if (Integer.parseInt(TradeUtils.accounts[i][0]) == 17) {
				type17Length++;
			} else if (Integer.parseInt(TradeUtils.accounts[i][0]) == 21) {
				type21Length++;
			}
		}
		// When neither type appears, the method returns early and both static arrays keep their
		// earlier values.
		if (type17Length == 0 && type21Length == 0) {
			return;
		}
		type17Items = new String[type17Length][];
		type21Items = new String[type21Length][];
		int type17Counter = 0;
		int type21Counter = 0;
		for (int i = 0; i < TradeUtils.accounts.length; i++) {
			if (Integer.parseInt(TradeUtils.accounts[i][0]) == 17) {
				// Stores a reference to the account row rather than a copy. For first columns
				// "17","1","21","17", type17Items gets rows 0 and 3 and type21Items gets row 2.
				type17Items[type17Counter] = TradeUtils.accounts[i];
				type17Counter++;
			} else if (Integer.parseInt(TradeUtils.accounts[i][0]) == 21) {
				type21Items[type21Counter] = TradeUtils.accounts[i];
				type21Counter++;
			}
		}
	}

	/** 交易请求返回数据回调函数 */
	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		// The base class handles the response first; after that the response is cast to
		// TradeResponse2, so only trade replies may reach this method.
		super.handleResponse(request, response);
		TradeResponse2 tarde = (TradeResponse2) response;
		CryptoPacket crypto = tarde.getTradePack();
		// Replies to any request other than the stored open-status request are ignored, as are
		// replies for which checkConnected fails.
		if (CryptoPacket.checkConnected(crypto, this) && request == this.request) {
			TradePacket pack = TradePacket.parse(crypto.getPayload());
			if (!pack.isSuccess()) {
				showShortToast(pack.getMessage());
				return;
			} else {
				AppPreferences sp = AppPreferences.getInstance(this);
				// riskTip holds the prompt configuration loaded from preferences; it is refreshed
				// on each successful reply before any dialog lookup uses it.
				riskTip = sp.getString("RISK_TIP");
				if (AppConfig.getFlag() == 8621) {
					showOpenDialog(pack);
				} else {
					// Field 6069 is the open status and field 6202 the account code; safeString is
					// applied to both before the checks below.
					String status = Functions.safeString(pack.getString(0, "6069"));
					accountCode = Functions.safeString(pack.getString(0, "6202"));
					if (status.equals("1")) {
						GGTOpenDialogTip.DialogInfo di;
						// Status "1" looks up the prompt under key "12876" on the Shenzhen link
						// and "12876HGT" on the Shanghai link; the dialog has only a left button.
						if (shSzType == 1) {
							di = GGTOpenDialogTip.Util
									.getDialogInfo(riskTip, "12876", "6069", status);
						} else {
							di = GGTOpenDialogTip.Util
									.getDialogInfo(riskTip, "12876HGT", "6069", status);
						}
						// If riskTip has no entry for that key, no dialog appears.
						if (di != null)
							promptTrade("信息提示", di.msg, di.lbtn,
									null, null, null, null);
					} else {
						// Any status other than "1" goes straight to buying, using the account
						// part chosen by selectedIndex, which is 0 after the open item's reset.
						openGgtTrade(TradeUtils.getAccountParts(accountCode, selectedIndex), shSzType);
					}
				}
			}
		}
	}

	/**
	 * These public statics are shared across instances; the open item resets hasPendingQuery and
	 * selectedIndex before each request.
	 */
	public static boolean hasPendingQuery;
	public static int selectedIndex;
	/**
	 * Set from field 6202 on each successful reply outside flag 8621.
	 */
	public static String accountCode;

	/** 8621 时开通前重置的标志 */
	public static boolean hasPendingQueryAlt;

	// 根据开通查询返回的各字段选择对应的提示
	private void showOpenDialog(TradePacket pack) {
		// The fields are final so the confirm listener below can read them after this method has
		// returned.
		final String status = Functions.safeString(pack.getString(0, "6069"));
		final String ywStatus = Functions.safeString(pack.getString(0, "6072"));
		final String subBranch = Functions.safeString(pack.getString(0, "6192"));
		final String assetProp = Functions.safeString(pack.getString(0, "6117"));
		final String riskLevel = Functions.safeString(pack.getString(0, "6118"));
		final String gupType = Functions.safeString(pack.getString(0, "6193"));
		String riskFlag = Functions.safeString(pack.getString(0, "6189"));
		// Status "1" shows prompt "1" with a single button. Any other status shows prompt "2",
		// whose right button runs the checks that follow.
		if (status.equals("1")) {
			GGTOpenDialogTip.DialogInfo di = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876", "1");
			if (di != null)
				promptTrade("信息提示", di.msg, di.lbtn, null, null, null, null);
		} else {
			final GGTOpenDialogTip.DialogInfo di = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876", "2");
			if (di != null)
				promptTrade("信息提示", di.msg, di.lbtn, di.rbtn, new ConfirmDialog.ConfirmListener() {
					@Override
					public void onListener() {
						// Business status "0" stops at prompt "3"; otherwise the checks below pick
						// a prompt from the branch field (6192), asset property (6117), risk level
						// (6118) and share type (6193).
						if (ywStatus.equals("0")) {
							GGTOpenDialogTip.DialogInfo di2 = GGTOpenDialogTip.Util.getDialogInfo(riskTip,
									"12876", "3");
							if (di2 != null)
								promptTrade("信息提示", di2.msg, di2.lbtn, null,
										null, null, null);
						} else {
							// Branch "0", asset "0" and risk level "1": if risk flag 6189 is "1",
							// risk evaluation type 3 opens in open mode; otherwise prompt "12" is
							// shown. Branch "0" and asset "0" with a risk level other than "1" or
							// "2" matches no branch and shows nothing.
							if (subBranch.equals("0") && assetProp.equals("0") && riskLevel.equals("1")) {
								if (riskFlag.equals("1")) {
									if (assetProp.equals("0")) {
										Bundle bundle = new Bundle();
										bundle.putInt("type", 3);
										bundle.putBoolean("isggtopen", true);
										startScreen(RiskEvaluationNew.class,
												bundle);
									}
								} else {
									GGTOpenDialogTip.DialogInfo di2 = GGTOpenDialogTip.Util
											.getDialogInfo(riskTip, "12876", "12");
									if (di2 != null) {
										// Prompt "12" holds two [XX] markers, which are replaced
										// in order by fields 3210 and 3211.
										String msg = di2.msg.replaceFirst("\\[XX\\]",
												Functions
														.safeString(pack.getString(0, "3210")));
										msg = msg.replaceFirst(
												"\\[XX\\]",
												Functions
														.safeString(pack.getString(0, "3211")));
										promptTrade("信息提示", msg, di2.lbtn, null,
												null, null, null);
									}
								}
							} else if (subBranch.equals("0") && assetProp.equals("0")
									&& riskLevel.equals("2")) {
								GGTOpenDialogTip.DialogInfo di2 = GGTOpenDialogTip.Util.getDialogInfo(
										riskTip, "12876", "4");
								if (di2 != null)
									promptTrade("信息提示", di2.msg, di2.lbtn, null,
											null, null, null);
							} else if (subBranch.equals("9")) {
								// Branch "9" is tested before the general non-zero test, so it
								// gets prompt "5"; any other non-zero branch gets prompt "8".
								GGTOpenDialogTip.DialogInfo di2 = GGTOpenDialogTip.Util.getDialogInfo(
										riskTip, "12876", "5");
								if (di2 != null)
									promptTrade("信息提示", di2.msg, di2.lbtn, null,
											null, null, null);
							} else if (subBranch.equals("0") && assetProp.equals("5")) {
								GGTOpenDialogTip.DialogInfo di2 = GGTOpenDialogTip.Util.getDialogInfo(
										riskTip, "12876", "6");
								if (di2 != null)
									promptTrade("信息提示", di2.msg, di2.lbtn, null,
											null, null, null);
							} else if (subBranch.equals("0") && assetProp.equals("9")) {
								GGTOpenDialogTip.DialogInfo di2 = GGTOpenDialogTip.Util.getDialogInfo(
										riskTip, "12876", "7");
								if (di2 != null)
									promptTrade("信息提示", di2.msg, di2.lbtn, null,
											null, null, null);
							} else if (!subBranch.equals("0")) {
								// Every branch after this one requires branch "0". Asset "2" picks
								// prompt "9" or "11" depending on whether the share type is "a",
								// and assets other than 0, 2, 5 and 9 get prompt "10".
								GGTOpenDialogTip.DialogInfo di2 = GGTOpenDialogTip.Util.getDialogInfo(
										riskTip, "12876", "8");
								if (di2 != null)
									promptTrade("信息提示", di2.msg, di2.lbtn, null,
											null, null, null);
							} else if (subBranch.equals("0") && assetProp.equals("2")
									&& !gupType.equals("a")) {
								GGTOpenDialogTip.DialogInfo di2 = GGTOpenDialogTip.Util.getDialogInfo(
										riskTip, "12876", "9");
								if (di2 != null)
									promptTrade("信息提示", di2.msg, di2.lbtn, null,
											null, null, null);
							} else if (subBranch.equals("0")
									&& !assetProp.equals("0")
									&& !assetProp.equals("2")
									&& !assetProp.equals("5")
									&& !assetProp.equals("9")) {
								GGTOpenDialogTip.DialogInfo di2 = GGTOpenDialogTip.Util.getDialogInfo(
										riskTip, "12876", "10");
								if (di2 != null)
									promptTrade("信息提示", di2.msg, di2.lbtn, null,
											null, null, null);
							} else if (subBranch.equals("0") && assetProp.equals("2")
									&& gupType.equals("a")) {
								GGTOpenDialogTip.DialogInfo di2 = GGTOpenDialogTip.Util.getDialogInfo(
										riskTip, "12876", "11");
								if (di2 != null)
									promptTrade("信息提示", di2.msg, di2.lbtn, null,
											null, null, null);
							}
						}
					}
				}, null, null);
		}
	}


	/** 已开通港股通：以选中的股东账号进入港股通买卖。 */
	private void openGgtTrade(String[] account, int shSzType) {
		// The shSzType parameter hides the field of the same name. This bundle sets no "type" key,
		// unlike the buy and sell menu items.
		Bundle bundle = new Bundle();
		bundle.putInt("sh_sz_type", shSzType);
		// The second account part, if one exists, becomes saccount; a null or one-element array
		// opens the entrust screen without an account.
		if (account != null && account.length > 1) {
			bundle.putString("saccount", account[1]);
		}
		startScreen(GgtEntrust.class, bundle);
	}
}
