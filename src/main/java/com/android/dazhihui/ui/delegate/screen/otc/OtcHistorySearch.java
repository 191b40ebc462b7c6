/*
 * Looks up products by code or lists companies, depending on the boolean extra "isFuzzy". In code
 * mode, typing a search or picking a history item sends one trade query for that code. The reply's
 * first product is saved to search history and passed to the product detail screen under
 * "product_detail", the same key the entrust screen reads. In fuzzy mode, picking an item saves it
 * to history and opens the fund open-form screen for a result. The same flag picks the title, the
 * search hint and what happens on each resume.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundOpenFormNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.history.FundHistory;
import com.android.dazhihui.ui.delegate.screen.fundnew.history.HistorySearchView;
import com.android.dazhihui.ui.delegate.screen.fundnew.history.OnSearchListener;
import com.android.dazhihui.ui.delegate.screen.otc.model.OtcProductInfo;
import com.android.dazhihui.ui.delegate.screen.otc.product.OtcProductParser;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.List;

public class OtcHistorySearch extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

	private DzhHeader header;
	private HistorySearchView searchView;
	private TradeRequest searchRequest;
	/**
	 * Set once in init from the intent extras and never changed after, so every branch on it sees
	 * the same mode for the life of the screen.
	 */
	private boolean fuzzy = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.company_search_layout);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			fuzzy = bundle.getBoolean("isFuzzy", false);// 公司搜索还是产品代码搜索
			bundle.getBoolean("jumpflag", false);
		}
		initViews();
		// Must come after initViews, because searchView is only bound there.
		searchView.setFuzzy(fuzzy);
		searchView.setType(1);
	}

	/**
	 * Treats the keyboard as shown when the visible frame ends above two thirds of the window
	 * height. For a window 1800 pixels high the cut is 1200, so a visible bottom of 1000 counts as
	 * shown and 1800 does not.
	 */
	private boolean isKeyboardShown() {
		int screenHeight = getWindow().getDecorView().getHeight();
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int keypadHeight = screenHeight * 2 / 3;
		return rect.bottom < keypadHeight;
	}

	private void queryProductByCode(String code) {
		if(!TradeUtils.isLoggedIn()){
			return;
		}
		TradePacket tradePacket = TradeUtils.createPacket("12692");
		tradePacket.setInt("1206", 0);
		tradePacket.setInt("1277", 1);
		tradePacket.setString("6002",code);//产品代码
		tradePacket.setString("2315", "2");
		CryptoPacket[] cryptoList = new CryptoPacket[1];
		cryptoList[0] = new CryptoPacket(tradePacket.getData());
		// Kept in a field so handleResponse can tell this reply apart from others by identity; a
		// newer search replaces it.
		searchRequest = new TradeRequest(cryptoList);
		registRequestListener(searchRequest);
		sendRequest(searchRequest, true);
	}

	@Override
	public void getTitle(DzhHeader title) {
		header = title;
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		searchView = (HistorySearchView) findViewById(R.id.search_view);
		searchView.setEditTextMaxLength(20);// 设置搜索编辑框最大长度
		searchView.setOnClickSearch(new OnSearchListener() {
			@Override
			public void onSearch(String sidOrCode) {
				if (!fuzzy) {
					// Rejects empty input and codes of one to five characters. Six or more pass,
					// up to the editor limit of 20, so "12345" gets the toast and "1234567" is
					// still sent.
					if (TextUtils.isEmpty(sidOrCode) || (sidOrCode.length() != 0 && sidOrCode.length() < 6)) {
						showShortToast("请输入完整的6位代码！");
						return;
					}
					queryProductByCode(sidOrCode);
				}
			}

			@Override
			public void onItemSelected(String fundName, String fundCode, String market) {
				if (fuzzy) {
					Bundle pBundle = new Bundle();
					pBundle.putString("cid", fundCode);
					pBundle.putString("cname", fundName);
					pBundle.putString("ctype", market);
					FundHistory.setRecord(fundName, fundCode, market, "1");
					Intent intent = new Intent(OtcHistorySearch.this, FundOpenFormNew.class);
					intent.putExtras(pBundle);
					startActivityForResult(intent, 0);
				} else {
					// A picked item goes straight to the query with no length check, unlike typed
					// input.
					queryProductByCode(fundCode);
				}
			}
		});
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = 40;
		if (fuzzy == true) {
			config.title = "基金公司搜索";
		} else {
			config.title = "产品搜索";
		}
		config.listener = this;
	}

	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 is the header's back button. While the keyboard is up, the first press only hides
		// it, and a later press closes the screen.
		if ((Integer) v.getTag() == 0) {
			if (isKeyboardShown()) {
				View view = getWindow().peekDecorView();
				if (view != null && view.getWindowToken() != null) {
					InputMethodManager manager = (InputMethodManager) OtcHistorySearch.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		header.refreshLookFace();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (fuzzy == true) {
			// Fuzzy mode runs an empty search on every resume, so the list is rebuilt each time
			// the user comes back, including from the open-form screen.
			searchView.performSearch("");
		} else {
			searchView.setTextHintSearch("请输入基金代码搜索");
			searchView.showHistory();
		}
	}

	@Override
	public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
		super.handleResponse(aRequest, aResponse);
		// Returns before the cast below when there is no response.
		if (aResponse == null) {
			return;
		}

		if (aRequest == searchRequest) {
			CryptoPacket cryptoPacket = ((TradeResponse2) aResponse).getCryptoPacket();
			if (CryptoPacket.checkConnected(cryptoPacket, this)) {
				TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
				if (tradePacket.isOk()) {
					int count = tradePacket.getRowCount();
					// A reply with no rows only shows a toast. Otherwise just the first parsed
					// product is used and the rest are ignored.
					if (count <= 0) {
						showShortToast("未查到该基金信息");
					} else {
						List<?> list = OtcProductParser.parseProductList(tradePacket);
						OtcProductInfo info = (OtcProductInfo)list.get(0);
						FundHistory.setFundRecord(info.getProductName(), info.getProductCode(), "1");
						Bundle bundle = new Bundle();
						bundle.putParcelable("product_detail", info);
						startScreen(OtcProductDetail.class, bundle);
					}
				} else {
					showShortToast(tradePacket.getMessage());
				}
			}
		}

	}
}
