package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.core.account.TradeAccount;
import com.android.dazhihui.trade.protocol.BackgroundTimer;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import java.util.ArrayList;

public class StockBottomFastWidget extends RelativeLayout implements View.OnClickListener, ResponseListener, IRequestAdapterListener, TradeManager.AccountChangeListener, BackgroundTimer.BackgroundListener, KeyboardHelper.KeyboardListener, MinChartDetailSwitchView.MinChartSwitchListener, NetworkManager.NetworkListener, DpIndexFrameWidget.DpIndexListener, Appropriateness.Checker.FlowListener {
	private RelativeLayout accountPopupView;
	private ArrayList<AccountEntry> accounts;
	private PopupWindow accountPopup;
	private AccountAdapter accountAdapter;
	private ListView accountListView;
	private View accountSetLayout;
	private int businessType;
	private ImageView addAccountIcon;
	private StockVo stockVo;
	private TextView addAccountText;
	private TextView accountTextView;
	private View accountDivider;
	private String exchangeType;
	private ImageView ivRefresh;
	private RelativeLayout tradeTypePopupView;
	private String accountCode;
	private PopupWindow tradeTypePopup;
	private String accountCode2;
	private ImageView ivLargeB;
	private ButtonListAdapter tradeTypeAdapter;
	private ImageView ivBuy;
	private ImageView ivSell;
	private ImageView closeIcon;
	private ListView tradeTypeList;
	private View bottomDivider;
	private TextView hintText;
	private Context context;
	private TextView changeView;
	private TextView countTextView;
	RelativeLayout headerContainer;
	private TextView dpNameView;
	private TextView dateView;
	private TextView confirmPriceView;
	private FrameLayout chartContainer;
	private DpIndexFrameWidget dpIndexFrameWidget;
	private LinearLayout bottomLayout;
	private TradeRequest quoteRequest;
	private RelativeLayout accountAnchor;
	private EditText priceInput;
	private TradeRequest orderRequest;
	private RelativeLayout tradeButtonLayout;
	private Button buyOrSellButton;
	private RelativeLayout accountTabLayout;
	private int currentMode = 0;

	/**
	 * Two entries, matched by index to the two columns of each row of icons and to positions 0 and
	 * 1 in the trade type click handler.
	 */
	private String[] buyLabels = { "\u62c5\u4fdd\u4e70\u5165", "\u878d\u8d44\u4e70\u5165" };
	private String[] sellLabels = { "\u62c5\u4fdd\u5356\u51fa", "\u878d\u5238\u5356\u51fa" };
	/**
	 * The first row holds the black theme icons and the second row holds the white theme icons.
	 */
	private int[][] icons = {
			{ R.drawable.icon_ptbuy_black, R.drawable.icon_rzbuy_black },
			{ R.drawable.icon_ptbuy_white, R.drawable.icon_rzbuy_white } };
	private LookFace theme = LookFace.BLACK;
	private TradeRequest stockInfoRequest = null;

	/**
	 * Holds one row of the account list. The code and accountType together identify the account
	 * passed to switchAccount.
	 */
	public class AccountEntry{
		String name;
		String code;
		String accountType;

		public void setCode(String code){
			this.code = code;
		}

		public void setName(String name){
			this.name = name;
		}

		public void setAccountType(String accountType){
			this.accountType = accountType;
		}

		public String getCode(){
			return code;
		}

		public String getName(){
			return name;
		}

		public String getAccountType(){
			return accountType;
		}
	}

	/**
	 * Builds and sends an order packet chosen by businessType. It silently does nothing when the
	 * user is logged out or when either account code is missing.
	 */
	private void sendOrder() {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		if(accountCode2 == null || accountCode == null){
			return;
		}
		// Only these types carry a typed price, so an empty price field aborts the order before
		// any packet is built; types 2 and 6 build no price field and types 8, 10 and the final
		// branch send whatever text is present.
		if ((businessType == 1 || businessType == 5 || businessType == 7 || businessType == 9)
				&& priceInput.getText().toString().length() == 0) {
			return;
		}
		TradePacket packet;
		if (businessType == 1 || businessType == 5) {
			packet = TradeUtils.createPacket("11110");
			packet.setString("1021", accountCode);
			packet.setString("1019", accountCode2);
			// A missing exchange type is sent as "0" rather than left out of the packet.
			packet.setString("1003", exchangeType == null ? "0" : exchangeType);
			// Every branch drops the first two characters of the stock code, which hold the market
			// prefix, and sends only the remainder as field 1036.
			packet.setString("1036", stockVo.getCode().substring(2));
			packet.setString("1041", priceInput.getText().toString());
			packet.setString("1078", "0");
			packet.setString("1247", "0");
		} else if (businessType == 2) {
			packet = TradeUtils.createPacket("11146");
			packet.setString("1019", accountCode2);
			packet.setString("1036", stockVo.getCode().substring(2));
			packet.setString("1206", "0");
			packet.setString("1277", "1");
		} else if (businessType == 6) {
			packet = TradeUtils.createPacket("12130");
			packet.setString("1019", accountCode2);
			packet.setString("1036", stockVo.getCode().substring(2));
			packet.setString("1206", "0");
			packet.setString("1277", "1");
			packet.setString("1026", "2");
		} else if (businessType == 7) {
			packet = TradeUtils.createPacket("12124");
			packet.setString("1021", accountCode);
			packet.setString("1019", accountCode2);
			packet.setString("1036", stockVo.getCode().substring(2));
			packet.setString("1041", priceInput.getText().toString());
			packet.setString("1026", "1");
		} else if (businessType == 8) {
			packet = TradeUtils.createPacket("12124");
			packet.setString("1021", accountCode);
			packet.setString("1019", accountCode2);
			packet.setString("1036", stockVo.getCode().substring(2));
			packet.setString("1041", priceInput.getText().toString());
			packet.setString("1026", "2");
		} else if (businessType == 9) {
			packet = TradeUtils.createPacket("12124");
			packet.setString("1026","44");
			packet.setString("1021", accountCode);
			packet.setString("1019", accountCode2);
			packet.setString("1036", stockVo.getCode().substring(2));
			packet.setString("1041", priceInput.getText().toString());
		} else if (businessType == 10) {
			packet = TradeUtils.createPacket("12124");
			packet.setString("1026","45");
			packet.setString("1021", accountCode);
			packet.setString("1019", accountCode2);
			packet.setString("1036", stockVo.getCode().substring(2));
			packet.setString("1041", priceInput.getText().toString());
		} else {
			// Any business type not matched above reaches this branch, so it is limited to the
			// Hong Kong market; type 12 sends 1026 as "54" and every other value sends "55".
			if (!isHkMarket()) {
				return;
			}
			packet = TradeUtils.createPacket("12124");
			packet.setString("1026", businessType == 12 ? "54" : "55");
			packet.setString("1021", accountCode);
			packet.setString("1019", accountCode2);
			packet.setString("1036", stockVo.getCode().substring(2));
			packet.setString("1041", priceInput.getText().toString());
			packet.setString("2315", "3");
		}
		// The request is stored in a field before sending so that the response callback can tell
		// it apart from the quote and stock info requests.
		CryptoPacket[] array = new CryptoPacket[1];
		array[0] = new CryptoPacket(packet.getData());
		orderRequest = new TradeRequest(array);
		registRequestListener(orderRequest);
		// 交易连接状态为5时发送，否则按网络异常处理
		if (TradeManager.getInstance().getState() == 5) {
			NetworkManager.getInstance().sendRequest(orderRequest);
		} else {
			netException(orderRequest, null);
		}
	}

	/**
	 * Asks for market data and for a quote packet. Shanghai codes send "21" and 1 and all other
	 * codes send "17" and 0, using the same isShStock test each time.
	 */
	private void requestQuoteInfo(){
		requestMarketData(Functions.isShStock(stockVo.getCode()) ? 1 : 0);

		TradePacket packet = TradeUtils.createPacket("12670");
		packet.setString("1036", Functions.stripMarketPrefix(stockVo.getCode()));
		packet.setString("1021", Functions.isShStock(stockVo.getCode()) ? "21" : "17");
		packet.setInt("6738", Functions.isShStock(stockVo.getCode()) ? 1 : 0);
		packet.setString("2315", "3");

		CryptoPacket[] array = new CryptoPacket[1];
		array[0] = new CryptoPacket(packet.getData());
		quoteRequest = new TradeRequest(array);
		registRequestListener(quoteRequest);
		if (TradeManager.getInstance().getState() == 5) {
			NetworkManager.getInstance().sendRequest(quoteRequest);
		} else {
			netException(quoteRequest, null);
		}
	}

	/**
	 * Does nothing while logged out, so stockInfoRequest keeps its previous value.
	 */
	private void requestStockInfo() {
		// substring never returns null, so this check cannot stop anything; a code shorter than
		// two characters throws here instead.
		String stockCode = stockVo.getCode().substring(2);
		if (stockCode == null) {
			return;
		}
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		// Hong Kong stocks take the quote path, and every other market sends a stock info packet
		// that carries the two-character prefix as 1003 and the rest of the code as 1036.
		if(isHkMarket()){
			requestQuoteInfo();
		}else{
			TradePacket packet = TradeUtils.createPacket("11102");
			packet.setString("1003", stockVo.getCode().substring(0, 2));
			packet.setString("1036", stockCode);
			CryptoPacket[] array = new CryptoPacket[1];
			array[0] = new CryptoPacket(packet.getData());
			stockInfoRequest = new TradeRequest(array);
			registRequestListener(stockInfoRequest);
			if (TradeManager.getInstance().getState() == 5) {
				NetworkManager.getInstance().sendRequest(stockInfoRequest);
			} else {
				netException(stockInfoRequest, null);
			}
		}
	}

	/**
	 * Builds the account popup on first use and reuses it afterwards. Each later call toggles it,
	 * dismissing it if it is shown and showing it otherwise.
	 */
	private void showAccountPopup() {

		if (accountPopup == null) {
			// 没有创建
			accountPopup = new PopupWindow(context);
			accountPopup.setWidth(LayoutParams.WRAP_CONTENT);
			accountPopup.setHeight(LayoutParams.WRAP_CONTENT);
			accountPopup.setFocusable(true);
			accountPopup.setBackgroundDrawable(new ColorDrawable(0));
			accountPopupView = (RelativeLayout) RelativeLayout.inflate(getContext(),R.layout.fest_trade_accout_pop_layout, null);
			accountListView = (ListView) accountPopupView.findViewById(R.id.trade_title_list);
			accountSetLayout = accountPopupView.findViewById(R.id.entrust_set_layout);

			if(AppConfig.getFlag() == 8650){
				accountSetLayout.setVisibility(View.GONE);
			}
			addAccountText = (TextView) accountPopupView.findViewById(R.id.trade_entrust_set);
			addAccountIcon = (ImageView) accountPopupView.findViewById(R.id.entrust_add_image);
			accountDivider = accountPopupView.findViewById(R.id.deliver);
			addAccountText.setText("\u6dfb\u52a0\u8d26\u6237");
			addAccountIcon.setVisibility(View.VISIBLE);
			accountAdapter = new AccountAdapter(getContext());
			accountListView.setAdapter(accountAdapter);
			accountPopup.setContentView(accountPopupView);
			accountSetLayout.setOnClickListener(this);

			accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TradeAccount account = TradeManager.getInstance().getCurrentAccount();
					if (TradeUtils.isLoggedIn()){
						// Only two cases are handled. When logged in, tapping the current account,
						// matched by both code and type, does nothing. When logged out, any tap
						// switches accounts.
						accounts.get(position).getName();
						String code = accounts.get(position).getCode();
						String type = accounts.get(position).getAccountType();
						// The account type is turned into a string by concatenating it with "" so
						// it can be compared with the type stored in the entry.
						if (code.equals(account.getAccountCode()) && type.equals(""+account.getAccountType())) {
							//点击与当前账号相同，就不进行处理。
						}else{
							switchAccount(false, type, code);
						}
					}else{
						accounts.get(position).getName();
						String code = accounts.get(position).getCode();
						String type = accounts.get(position).getAccountType();
						switchAccount(false, type, code);
					}

					if (accountPopup.isShowing()) {
						accountPopup.dismiss();
					}

				}
			});
		}

		// Under flag 8650 the add account row is hidden, so with no accounts there would be
		// nothing to show.
		if (AppConfig.getFlag() == 8650 && accounts.size() == 0) {
			return;
		}
		accountListView.invalidate();
		// The list shows at most five rows and scrolls past that. For example, 8 accounts with an
		// item height of 48 give a list height of 5 × 48 = 240.
		int contentValue = accountAdapter.getCount();
		if (contentValue > 5) {
			contentValue = 5;
		}
		// 是否显示分割线
		if(contentValue == 0){
			accountDivider.setVisibility(View.GONE);
		}else{
			accountDivider.setVisibility(View.VISIBLE);
		}

		switch (theme) {
		case BLACK:
			accountListView.setDivider(new ColorDrawable(getResources().getColor(R.color.trade_list_pressed)));
			accountDivider.setBackgroundResource(R.color.trade_list_pressed);
			accountListView.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_black));
			accountPopupView.setBackgroundResource(R.drawable.popshow_bg_black);
			break;
		case WHITE:
			accountListView.setDivider(new ColorDrawable(getResources().getColor(R.color.theme_white_stock_bottom_divide_line4)));
			accountDivider.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line4);
			accountListView.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_white));
			accountPopupView.setBackgroundResource(R.drawable.popshow_bg_white);

			break;
		default:
			break;
		}

		if (accountPopup.isShowing()) {
			accountPopup.dismiss();
		} else {
			// The height is set before showAsDropDown because the negative y offset is computed
			// from it, which makes the popup open upward above the anchor.
			accountListView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.item_height) * (contentValue);

			if(AppConfig.getFlag() == 8650){
				// The extra offset is (item_height / 3) × 4 using integer division, so 48 gives
				// 64. Without flag 8650 a further item_height is subtracted to cover the visible
				// add account row.
				accountPopup.showAsDropDown(accountAnchor, 0, -accountListView.getLayoutParams().height - ((int) getResources().getDimension(R.dimen.item_height)/3)*4);
			}else{
				accountPopup.showAsDropDown(accountAnchor, 0,-accountListView.getLayoutParams().height - (int) getResources().getDimension(R.dimen.item_height)-((int) getResources().getDimension(R.dimen.item_height)/3)*4);
			}

		}
	}

	/**
	 * Builds the buy type popup on first use and toggles it on later calls. The list always uses
	 * buyLabels, so its height is two rows.
	 */
	private void showTradeTypePopup() {
		if (tradeTypePopup == null) {
			tradeTypePopup = new PopupWindow(context);
			tradeTypePopup.setWidth(LayoutParams.WRAP_CONTENT);
			tradeTypePopup.setHeight(LayoutParams.WRAP_CONTENT);
			tradeTypePopup.setFocusable(true);
			tradeTypePopup.setBackgroundDrawable(new ColorDrawable(0));

			tradeTypePopupView = (RelativeLayout) RelativeLayout.inflate(getContext(),R.layout.fest_trade_buyorsell_pop_layout, null);
			tradeTypeList = (ListView) tradeTypePopupView.findViewById(R.id.trade_list);
			tradeTypeList.setDivider(null);

			tradeTypeAdapter = new ButtonListAdapter(context);
			tradeTypeAdapter.setLabels(buyLabels);
			tradeTypeAdapter.setImages(icons);
			tradeTypeList.setAdapter(tradeTypeAdapter);
			tradeTypePopup.setContentView(tradeTypePopupView);

			tradeTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// When logged out, the two rows open the full trade screen with modes 17 and
					// 3. When logged in, the same rows switch the panel in place to 5 and 7.
					if (!TradeUtils.isLoggedIn()){
						if(position == 0){
							TradeUtils.openTradeScreen(context,stockVo.getType(), stockVo.getCode().substring(2), null, 17);
						}else if(position == 1){
							TradeUtils.openTradeScreen(context,stockVo.getType(), stockVo.getCode().substring(2), null, 3);
						}
					}else{
						if (position == 0) {
							showPanel(5);
						} else if (position == 1) {
							showPanel(7);
						}
					}

					if (tradeTypePopup.isShowing()){
						tradeTypePopup.dismiss();
					}

				}
			});
		}

		switch (theme) {
		case BLACK:
			tradeTypeList.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_black));
			tradeTypePopupView.setBackgroundResource(R.drawable.popshow_bg_black);
			break;
		case WHITE:
			tradeTypeList.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_white));
			tradeTypePopupView.setBackgroundResource(R.drawable.popshow_bg_white);
			break;
		default:
			break;
		}
		if (tradeTypePopup.isShowing()){
			tradeTypePopup.dismiss();
		}else{
			int contentValue = buyLabels.length;
			tradeTypeList.getLayoutParams().height = (int) getResources().getDimension(R.dimen.item_height) * (contentValue);
			// 弹出框相对买卖按钮水平居中
			int contentWidth = (tradeTypeList.getLayoutParams().width - tradeButtonLayout.getWidth()) / 2;
			tradeTypePopup.showAsDropDown(tradeButtonLayout, -contentWidth,
					-tradeTypeList.getLayoutParams().height - ((int) getResources().getDimension(R.dimen.item_height)/3)*4);
		}
	}

}
