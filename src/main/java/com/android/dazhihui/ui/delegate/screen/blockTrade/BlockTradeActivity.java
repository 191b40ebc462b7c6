/*
 * Builds the block trade screen: a header, a menu list filled from a string array, and two seat
 * number rows (sh and sz) that are filled from a trade query. `init` finds the views first, then
 * wires the header and menu, then sends the seat query unless `AppConfig.getFlag()` equals 8635;
 * in that case the seat rows are hidden. `handleResponse` picks out the seat reply by comparing it
 * with the stored `request` field. Menu taps are routed by matching the tapped row's text against
 * string resources and opening another screen with a `Bundle`. The header's right button opens a
 * help page in `BrowserActivity`.
 */
package com.android.dazhihui.ui.delegate.screen.blockTrade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.margin.MarginCommonScreen;
import com.android.dazhihui.ui.delegate.screen.margin.MarginQueryActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class BlockTradeActivity extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener
{
	private ListView menuList;
	private ChildItemAdapter menuAdapter;
	/**
	 * Holds the seat query last sent, so `handleResponse` can tell its reply apart from other
	 * responses passed through the base class.
	 */
	private TradeRequest request;
	private RelativeLayout shSeatLayout, szSeatLayout;
	private TextView shSeatNum, szSeatNum;
	/**
	 * Assigned both in `getTitle` and in `initViews`; `initMenu` and `changeLookFace` call into
	 * it, so it must be set before they run.
	 */
	private DzhHeader header;

	@Override
	protected void init(Bundle savedInstanceState)
	{
		super.init(savedInstanceState);
		setContentView(R.layout.block_trade_activity);
		// `initViews` must run before `initMenu`, because `initMenu` uses `header` and `menuList`,
		// which are found there.
		initViews();
		initMenu();
		// Uses the same flag test that makes `initViews` hide the seat rows, so no query is sent
		// for rows that are not shown.
		if (8635 != AppConfig.getFlag()){
			requestSeatNumbers();
		}
	}

	@Override
	protected void changeLookFace(final LookFace skin)
	{
		super.changeLookFace(skin);
		// Redraws the header so it picks up the new skin.
		header.refresh();
	}

	@Override
	public void createTitleObj(Context context, final DzhHeader.TitleConfig titleConfig)
	{
		titleConfig.style = 8232;
		titleConfig.rightImage = getResources().getDrawable(R.drawable.block_trade_tip);
		titleConfig.title = "大宗交易";
		// Registers this activity as the header's listener, so header callbacks come back here.
		titleConfig.listener  = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	private void initMenu()
	{
		// Connects the header to this activity; this needs `header` to be already set by
		// `initViews`.
		header.setup(this,this);
        String[] menuItems = getResources().getStringArray(R.array.BlockTradeMenu);
        for(int i=0; i<menuItems.length; i++)
        {
        	menuItems[i] = menuItems[i];
        }
        // The adapter shows the array's text, and the click listener later reads that same text
        // back to decide where to go.
        menuAdapter = new ChildItemAdapter(this, menuItems);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new BlockTradeMenuClickListener());
	}

	private void requestSeatNumbers()
	{
		// Builds a trade packet for request code "11154", wraps its bytes in one `CryptoPacket`,
		// and sends it as a single-packet `TradeRequest`.
		TradePacket pack = TradeUtils.createPacket("11154");
		CryptoPacket cryPack = new CryptoPacket(pack.getBytes());
		CryptoPacket[] packs = { cryPack };
		request = new TradeRequest(packs);
		// Registering the request is what routes its reply to `handleResponse` in this activity.
		registRequestListener(request);
		sendRequest(request);
		// The dialog stays up until the matching reply reaches `handleResponse`.
		getLoadingDialog().show();
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response)
	{
		super.handleResponse(request, response);
		// Compares by identity, so only the seat query's reply is handled here; everything else is
		// left to the superclass.
		if(request == this.request)
		{
			getLoadingDialog().dismiss();
			// Casts the response to `TradeResponse2` and parses its payload back into a
			// `TradePacket`.
			TradePacket pack = TradePacket.parse(((TradeResponse2)response).getTradePack().getPayload());
			if(pack.isSuccess())
			{
				int rowCount = pack.getRowCount();
				// Only rows whose "1394" field is "1" are used; kind "2" fills the sz number and
				// kind "3" fills the sh number, and other rows are skipped. For rows (1,2,A) and
				// (1,3,B), sz shows A and sh shows B; if two rows match the same kind, the later
				// row wins.
				for(int i=0; i<rowCount; i++)
				{
					String type = pack.getString(i, "1394");
					String kind = pack.getString(i, "1021");
					String number = pack.getString(i, "1059");
					if("1".equals(type))
					{
						if("2".equals(kind))
						{
							szSeatNum.setText(number);
						}
						else if("3".equals(kind))
						{
							shSeatNum.setText(number);
						}
					}
				}
			}
			else
			{
				// On failure the packet's own error message is shown to the user.
				promptTrade(pack.getErrorMessage());
			}
		}
	}

	private void initViews()
	{
		header=  findViewById(R.id.dzh_header);
		shSeatLayout = (RelativeLayout)findViewById(R.id.shxw);
		szSeatLayout = (RelativeLayout)findViewById(R.id.szxw);

		// Hides both seat rows and their divider in the same flag case where `init` skips the seat
		// query.
		if(8635 == AppConfig.getFlag()){
			shSeatLayout.setVisibility(View.GONE);
			szSeatLayout.setVisibility(View.GONE);
			findViewById(R.id.divide_line).setVisibility(View.GONE);
		}

		TextView shTitleText = (TextView)findViewById(R.id.tv_sh_seat);
		shSeatNum = (TextView)findViewById(R.id.tv_sh_seat_num);
		ImageView shImg = (ImageView)findViewById(R.id.img_sh_icon);
		TextView szTitleText = (TextView)findViewById(R.id.tv_sz_seat);
		szSeatNum = (TextView)findViewById(R.id.tv_sz_seat_num);
		ImageView szImg = (ImageView)findViewById(R.id.img_sz_icon);
		menuList = (ListView) findViewById(R.id.list_block_trade);
	}

	/**
	 * Routes by comparing text, so the menu array entries must match these string resources
	 * exactly. The eight purchase and sell kinds map to types 0–7 and fall through to
	 * `BlockTradeEntrust`. The remaining named items open other screens and return early.
	 */
	class BlockTradeMenuClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			TextView childTv = (TextView)view.findViewById(R.id.child_tv);
			String menuName = childTv.getText().toString();
			Bundle bundle = new Bundle();
			if(menuName.equals(getResources().getString(R.string.TradeQueryMenu_IntentionPurchase)))
			{
				bundle.putInt("type", 0);
			}
			else if(menuName.equals(getResources().getString(R.string.TradeQueryMenu_IntentionSell)))
			{
				bundle.putInt("type", 1);
			}
			else if(menuName.equals(getResources().getString(R.string.TradeQueryMenu_DealPurchase)))
			{
				bundle.putInt("type", 2);
			}
			else if(menuName.equals(getResources().getString(R.string.TradeQueryMenu_DealSell)))
			{
				bundle.putInt("type", 3);
			}
			else if(menuName.equals(getResources().getString(R.string.TradeQueryMenu_FixedPurchase)))
			{
				bundle.putInt("type", 4);
			}
			else if(menuName.equals(getResources().getString(R.string.TradeQueryMenu_FixedSell)))
			{
				bundle.putInt("type", 5);
			}
			else if(menuName.equals(getResources().getString(R.string.TradeQueryMenu_PairedBuy)))
			{
				bundle.putInt("type", 6);
			}
			else if(menuName.equals(getResources().getString(R.string.TradeQueryMenu_PairedSelling)))
			{
				bundle.putInt("type", 7);
			}
			else if(menuName.equals(getResources().getString(R.string.TradeQueryMenu_BulkMarketInquiry)))
			{
				// Opens `MarginQueryActivity` with query id 12074 and mark type 1, titled with the
				// tapped item's name.
				bundle.putInt("id_Mark", 12074);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", menuName);
				startScreen(MarginQueryActivity.class, bundle);
				return;
			}
			else if(menuName.equals(getResources().getString(R.string.TradeQueryMenu_DelegatedQuery)))
			{
				// 委托查询
				bundle.putInt("type", 4);
                bundle.putString("title", "查询");
                // Passes the entrust query menu array so `MarginCommonScreen` can build its own
                // sub-menu.
                bundle.putInt("menu", R.array.EntrustQueryMenu);
                startScreen(MarginCommonScreen.class, bundle);
                return;
			}
			else if(menuName.equals(getResources().getString(R.string.TradeQueryMenu_EntrustmentCancellation)))
			{
				// 委托撤单
				bundle.putInt("type", 2);
                startScreen(MarginCommonScreen.class, bundle);
                return;
			}
			else if(menuName.equals(getResources().getString(R.string.TradeQueryMenu_OpenPermission)))
			{
				// 开通权限
				bundle.putString("name_Mark", getString(R.string.BlockTradePermission));
				// Opens `CDRFragmentActivity` with type 4101 and mark type 2, titled with the
				// block trade permission string.
				bundle.putInt("type", 4101);
				bundle.putInt("mark_type", 2);
				startScreen(CDRFragmentActivity.class, bundle);
				return;
			}
			// Reached for types 0–7, and also for any text that matches no branch; in that case
			// the bundle carries only the name.
			bundle.putString("name", menuName);
			startScreen(BlockTradeEntrust.class, bundle);
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		// Header child views carry an `Integer` tag that identifies which button was pressed.
		int id = ((Integer) v.getTag()).intValue();
		switch (id) {
			case DzhHeader.TAG_BACK:
				finish();
				break;
			case DzhHeader.TAG_RIGHT:
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", "http://cdn.example/news/20210611/96.shtml");
				// Launches from whichever activity `AppContext` reports as current, not from this
				// activity directly.
				intent.setClass(AppContext.getInstance().getCurrentActivity(), BrowserActivity.class);
				intent.putExtras(bundle);
				AppContext.getInstance().getCurrentActivity().startActivity(intent);
		}
		// Returns `false` for every tag.
		return false;
	}
}
