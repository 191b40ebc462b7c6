/*
 * Looks up a financial product by code and, in fuzzy mode, lets the user pick a listed entry that
 * opens an open-account form. init reads the isFuzzy extra before initViews, and that flag then
 * decides the title, the search hint, what a typed search does and what a tapped item does. In
 * normal mode a code goes through searchFund as a trade request kept in the request field.
 * handleResponse matches the reply against that field, saves the first product to history and
 * opens FinancialProductDetail with it.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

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
import com.android.dazhihui.ui.delegate.screen.financial.model.FinancialProductInfo;
import com.android.dazhihui.ui.delegate.screen.financial.parser.FinancialProductParser;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundOpenFormNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.history.FundHistory;
import com.android.dazhihui.ui.delegate.screen.fundnew.history.HistorySearchView;
import com.android.dazhihui.ui.delegate.screen.fundnew.history.OnSearchListener;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.List;

public class FinancialHistorySearch extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener{
	private DzhHeader header;
	private HistorySearchView searchView;
	/**
	 * Holds only the latest search; handleResponse compares by identity, so a reply to an earlier,
	 * replaced search is ignored.
	 */
	private TradeRequest request;
	private boolean fuzzy = false;

	// 键盘是否弹出
	private boolean isKeyboardVisible() {
		// Counts the keyboard as shown when the visible frame ends above two thirds of the decor
		// height: with a height of 1920 the limit is 1280, so a visible bottom of 1100 counts as
		// shown and 1800 does not.
		int mScreenHeight = getWindow().getDecorView().getHeight();
		Rect r = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		if (mScreenHeight * 2 / 3 > r.bottom) {
			return true;
		}
		return false;
	}
	private void searchFund(String fundCode) {
        // Without a login nothing is sent and no message is shown.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        CryptoPacket[] pack = null;
        TradePacket tp = TradeUtils.createPacket(String.valueOf(12604));
        tp.setInt("1206", 0);
        tp.setInt("1277", 1);
        tp.setString("6002", fundCode);
        tp.setString("2315", "2");
        pack = new CryptoPacket[]{new CryptoPacket(tp.toBytes())};
        // The request is stored and registered before sending so its response reaches
        // handleResponse and can be matched there.
        request = new TradeRequest(pack);
        registRequestListener(request);
        sendRequest(request, true);
    }
	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		searchView = (HistorySearchView) findViewById(R.id.search_view);
		searchView.setEditTextMaxLength(20);
		searchView.setOnClickSearch(new OnSearchListener() {
			@Override
			public void onSearch(String oldKeyword) {
				if (!fuzzy) {
					// Rejects empty input and anything under six characters, such as a five-digit
					// code; longer input up to the 20-character limit is sent as is. In fuzzy mode
					// a typed search does nothing here.
					if (TextUtils.isEmpty(oldKeyword) || (oldKeyword.length() != 0 && oldKeyword.length() < 6)) {
						showShortToast("请输入完整的6位代码！");
						return ;
					}
					searchFund(oldKeyword);
				}
			}

			@Override
			public void onItemSelected(String fundName , String fundCode,  String fundType) {
				// In fuzzy mode the choice is saved to history and the open-account form gets its
				// code, name and type; otherwise only the code is looked up, as a typed search
				// would be.
				if (fuzzy) {
					Bundle bundle = new Bundle();
					bundle.putString("cid",fundCode);
					bundle.putString("cname",fundName);
					bundle.putString("ctype",fundType);

					FundHistory.setRecord(fundName, fundCode, fundType, "1");
					Intent intent = new Intent(FinancialHistorySearch.this, FundOpenFormNew.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				} else {
					searchFund(fundCode);
				}
			}
		});

	}

	@Override
	public boolean OnChildClick(View v) {
		int tag = (Integer)v.getTag();
		// For tag 0 the first press only hides an open keyboard, and a second press closes the
		// screen.
		if(tag == 0){
			if (isKeyboardVisible()) {
				View v1 = getWindow().peekDecorView();
				if (v1 != null && v1.getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(FinancialHistorySearch.this
							.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
				}
			} else {
				finish();
			}
		}
		return false;
	}
	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		header.refreshLookFace();
	}
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		titleConfig.style = 40;
		if (fuzzy) {
			titleConfig.title = "基金公司搜索";
		} else {
			titleConfig.title = "产品搜索";
		}
		titleConfig.listener = this;
	}
	@Override
	public void getTitle(DzhHeader dzhHeader) {
		this.header = dzhHeader;
	}
	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		if (response == null) {
            return;
        }
		if (request == this.request) {
			TradeResponse2 tradeResponse = (TradeResponse2) response;
			CryptoPacket tp = tradeResponse.getTradePack();
			if (CryptoPacket.checkConnected(tp, this)) {
				TradePacket outPack2 = TradePacket.parse(tp.getPayload());
				if (outPack2.isOk()) {
					// Zero rows means the code matched nothing; a packet that is not ok shows the
					// server's own message instead.
					if(outPack2.getRowCount()>0){
						List<FinancialProductInfo> infos = FinancialProductParser.parseProducts(outPack2);
						// Only the first returned row is used, even when several come back.
						FinancialProductInfo info = infos.get(0);

						FundHistory.setFundGRecord(info.getProductName(), info.getProductCode(), "1");
						Bundle bundle = new Bundle();
						bundle.putParcelable("product_detail",info);
						startScreen(FinancialProductDetail.class,bundle);
					}else{
						showShortToast("未查到该基金信息");
					}
				} else {
					showShortToast(outPack2.getMessage());
				}
			}
		}
	}
	@Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.company_search_layout);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            fuzzy = bundle.getBoolean("isFuzzy", false);
            bundle.getBoolean("jumpflag", false);
        }

        initViews();
        searchView.setFuzzy(fuzzy);

        searchView.setType(2);

    }
	@Override
    protected void onResume() {
        super.onResume();
        if (fuzzy) {
			// Fuzzy mode runs an empty-keyword search on every resume; normal mode shows the code
			// hint and saved history instead.
			searchView.performSearch("");
		} else {
	        searchView.setTextHintSearch("请输入基金代码搜索");
	        searchView.showHistory();
		}
    }

	
}
