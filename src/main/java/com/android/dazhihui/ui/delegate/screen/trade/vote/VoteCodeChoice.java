/*
 * Shows the distinct vote codes returned for the vote number passed in the launching intent, and
 * opens the vote screen for the code the user taps. init first finds the views, then reads the
 * "num" extra into voteNum, then sends one trade request built from that number. handleResponse
 * reacts only to that request: it turns the rows' "1036" values into the voteCodes array and
 * attaches VoteCodeAdapter, which reads that array. A row click passes the chosen code and the
 * same number on to VoteMainScreen.
 */
package com.android.dazhihui.ui.delegate.screen.trade.vote;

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
 * 投票代码选择
 * 
 */
public class VoteCodeChoice extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener{
	private DzhHeader titleHeader;
	private ListView listView;
	private LinearLayout emptyLayout;
	private String[] voteCodes;
	private LayoutInflater inflater;
	private TradeRequest tradeRequest;
	private String voteNum;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.votecodechoice);
		// Order matters: initData calls setup on the header that findViews looks up, and
		// sendVoteCodeRequest sends the voteNum that initData reads.
		findViews();
		initData();
		sendVoteCodeRequest();
	}

	private void initData() {
		titleHeader.setup(this,this);
		inflater = LayoutInflater.from(this);
        Bundle bundle = getIntent().getExtras();
        voteNum = bundle.getString("num");
		
	}

	/**
	 * The request is kept in tradeRequest so that handleResponse can match its reply by identity.
	 * It is registered before it is sent so its response is routed back to this activity.
	 */
	private void sendVoteCodeRequest(){
		TradePacket tp = TradeUtils.createPacket("12882");
		tp.put("6075", voteNum);
		tp.putInt("6077", 0);
		tp.put("1026", "1");
		tp.put("2315", "0");
		CryptoPacket cp2 = new CryptoPacket(tp.toBytes());	
		CryptoPacket[] datas = new CryptoPacket[]{cp2};
		tradeRequest = new TradeRequest(datas);
		registRequestListener(tradeRequest);
		sendRequest(tradeRequest, true);
	}
	/**
	 * 寻找控件
	 */
	private void findViews() {
		titleHeader = (DzhHeader)findViewById(R.id.mainmenu_upbar);
		listView = (ListView)findViewById(R.id.listview);
		emptyLayout = (LinearLayout)findViewById(R.id.ll);
	}
	
	@Override
	public void onOptionMenuSelect(int position) {
	}

	@Override
	public boolean OnChildClick(View view) {
		// The header tags its child views with integers; tag 0 closes the screen. The method
		// returns false for every tag.
		int child = ((Integer) view.getTag()).intValue();
		if (child == 0) {
			finish();
		}
		return false;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		titleHeader.refresh();
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		titleConfig.style = 40;
		titleConfig.title = "\u6295\u7968\u4ee3\u7801\u9009\u62e9";
		titleConfig.listener = this;
	}

	@Override
	public void getTitle(DzhHeader title) {
		// The header passes itself in here, and this reference replaces the one set in findViews.
		titleHeader = title;
		
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		if (request == tradeRequest) {
			TradeResponse2 resp = (TradeResponse2) response;
			CryptoPacket tradePack = resp.getTradePack();
			// The payload is parsed only when checkConnected accepts the packet; otherwise nothing
			// else is done here.
			if (CryptoPacket.checkConnected(tradePack, this)) {
				TradePacket packet = TradePacket.parse(tradePack.getPayload());
				if (!packet.isSuccess()) {
					promptTrade(packet.getErrorMessage());
					return;
				}
				int rowCount = packet.getRowCount();
				// With no rows, only the no-record background is shown and no adapter is attached.
				if(rowCount == 0){
					emptyLayout.setBackgroundResource(R.drawable.norecord);
					return;
				}
				// 去重后的非空投票代码
				Vector<String> tempList = new Vector<>();
				// Codes are trimmed, and blanks and repeats are dropped, keeping the order of
				// first appearance. For example, rows " A", "A", "", null and "B" give ["A", "B"].
				for (int i = 0; i < rowCount; i++) {
					String voteCode = packet.getValue(i, "1036");
					if(voteCode!=null && !voteCode.trim().equals("")){
						if(!tempList.contains(voteCode.trim())){
							tempList.add(voteCode.trim());
						}
					}
				}
				voteCodes = new String[tempList.size()];
				for (int i = 0; i < tempList.size(); i++) {
					voteCodes[i] = tempList.get(i).toString();
				}
				VoteCodeAdapter adapter = new VoteCodeAdapter();
				listView.setAdapter(adapter);
				listView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								Bundle b = new Bundle();
								// position indexes voteCodes directly, because the adapter shows
								// the array in the same order.
								b.putString("votecode", voteCodes[position]);
								b.putString("num",voteNum);
								startScreen(com.android.dazhihui.ui.delegate.screen.vote.VoteMainScreen.class,b);
							}
						});

				
			}
		}
		
	}
	/**
	 * Reads the outer voteCodes array, which handleResponse fills before it creates the adapter.
	 */
	class VoteCodeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return voteCodes.length;
		}

		@Override
		public Object getItem(int position) {
			return voteCodes[position];
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CodeViewHolder holder;
			// Rows are inflated only when there is no recycled view; a recycled row reuses the
			// holder stored in its tag, which skips the findViewById lookup.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.vote3_item, null);
				holder = new CodeViewHolder();

				holder.label = (TextView) convertView
						.findViewById(R.id.tv);

				convertView.setTag(holder);
			} else {
				holder = (CodeViewHolder) convertView.getTag();
			}

			holder.label.setText(voteCodes[position]);

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private class CodeViewHolder{
			TextView label;
		}
		
	}
}
