/*
 * Reads "num" from the intent extras, sends one 12882 query with it, and lists the distinct
 * trimmed stock codes from the reply rows. A reply with no rows shows a no-record background
 * instead of a list. Tapping a code reads the account type from row 0 of the same reply and
 * filters accounts by it. The code and num then go to VoteAccountChoice, along with account_type,
 * when more than one account matches, and straight to VoteMainScreen otherwise.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.Vector;

/**
 * 投票代码选择。
 */
public class VoteCodeChoiceNew extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
	private ListView listView;
	private String num;
	private String[] codes;
	private LayoutInflater inflater;
	private TradeRequest request;
	private LinearLayout ll;
	private DzhHeader mHeader;
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.votestockchoice);
		// Order matters: bindViews sets mHeader before initArgs calls setup, and num must be read
		// before requestCodes puts it into the packet.
		bindViews();
		initArgs();
		requestCodes();
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		mHeader.refreshLookFace();
	}

	/**
	 * 初始化参数，获取传递的数据。
	 */
	private void initArgs() {
		mHeader.setup(this, this);
		inflater = LayoutInflater.from(this);
		Bundle bundle = getIntent().getExtras();
		num = bundle.getString("num");
	}

	/**
	 * 查询请求。
	 */
	private void requestCodes() {
		// Fixed values: the query always starts at 0 and no follow-up request for further rows is
		// sent.
		int startPos = 0;
		String moreFlags = "1";
		String nextStartPos = "0";
		final String WTRQ = "12882";
		// 实例化协议包，并设置请求的参数。
		TradePacket tp = TradeUtils.createPacket(WTRQ);
		tp.setString("6075", num);
		tp.setInt("6077", startPos);
		tp.setString("1026", moreFlags);
		tp.setString("2315", nextStartPos);
		// 把协议包装到协议里，放到请求里，
		CryptoPacket[] crypto = { new CryptoPacket(tp.build()) };
		// The request is stored so handleResponse can match the reply by identity.
		registRequestListener(request = new TradeRequest(crypto));
		// 发送请求
		sendRequest(request, true);
	}

	/**
	 * 绑定界面对象。
	 */
	private void bindViews() {
		mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		listView = (ListView) findViewById(R.id.listview);
		ll = (LinearLayout) findViewById(R.id.ll);
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		// The parameter shadows the field, so the stored request is reached through this.
		if (request == this.request) {
			TradeResponse2 tr = (TradeResponse2) response;
			CryptoPacket tradePack0 = tr.getTradePack();
			if (CryptoPacket.checkConnected(tradePack0, this)) {
				final TradePacket tradePacket = TradePacket.parse(tradePack0
						.getPayload());
				if (tradePacket.isSuccess()) {
					int nextStart = tradePacket.getRowCount();
					// No rows: the no-record background is shown and no adapter or click listener
					// is set.
					if (nextStart == 0) {

						ll.setBackgroundResource(R.drawable.norecord);
					} else {
						Vector<String> codeVec = new Vector<String>();
						for (int i = 0; i < nextStart; i++) {
							String code = tradePacket.getValue(i, "1036");
							// Blank codes are dropped and duplicates are compared after trimming:
							// rows " abc", "abc " and "" give the single entry "abc".
							if (code != null && !"".equals(code.trim()) && !codeVec.contains(code.trim())) {
								codeVec.add(code.trim());
							}
						}

						codes = new String[codeVec.size()];
						for (int i = 0; i < codeVec.size(); i++) {
							codes[i] = codeVec.get(i).toString();
						}

						CodeAdapter adapter = new CodeAdapter();
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The account type comes from row 0 for whichever code is tapped;
								// a missing value becomes an empty string.
								String account_type = tradePacket.getValue(0, "1021") == null ? "" : tradePacket.getValue(0, "1021").trim();
								String[][] accounts = TradeUtils.filterAccounts(new String[] { account_type });
								Bundle bundle = new Bundle();
								bundle.putString("votecode", codes[position]);
								bundle.putString("num", num);
								// With more than one matching account the user must choose one;
								// with one or none, VoteMainScreen opens without an account extra.
								if (accounts.length > 1) {
									bundle.putString("account_type", account_type);
									startScreen(VoteAccountChoice.class, bundle);
								} else {
									startScreen(VoteMainScreen.class, bundle);
								}
							}
						});
					}
				} else {
					// A failed query shows the server's message and leaves the list empty.
					promptTrade(tradePacket.getMessage());
				}
			}
		}
		
	}

	@Override
	public void getTitle(DzhHeader header) {
		mHeader = header;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig cfg) {
		cfg.style = 40;
		cfg.title = "投票代码选择";
		cfg.listener = this;
	}

	@Override
	public void onOptionMenuSelect(int i) {
	}

	class CodeAdapter extends BaseAdapter {

		private class CodeHolder {
			TextView codeText;
		}

		@Override
		public int getCount() {
			// codes is set only when the reply had rows, and the adapter is created only after
			// that.
			return codes.length;
		}

		@Override
		public Object getItem(int position) {
			return codes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CodeHolder holder;
			// Rows are inflated only when no recycled view is given; recycled views reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.vote_stock_choose_item,
						null);
				holder = new CodeHolder();
				holder.codeText = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (CodeHolder) convertView.getTag();
			}
			holder.codeText.setText(codes[position]);
			return convertView;
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		// The header child tagged 0 closes the screen; every click returns false.
		if ((Integer) (v.getTag()) == 0) {
			finish();
		}
		return false;
	}
}
