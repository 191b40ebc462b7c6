/*
 * Search screen for fund codes, or for fund companies when the "isFuzzy" extra is set, driven by
 * the callbacks of a HistorySearchView. A code search sends a 11916 query, and handleResponse
 * records row 0 of the reply in FundHistory. It then either opens FundDetailProductActivity with
 * the product extras or, when "jumpflag" is set, goes straight to the auto-invest or entrust
 * screen by status and closes. In company mode, picking a list item records it and opens
 * FundOpenFormNew for a result instead. The four flags come from the Intent in init and are read
 * later by the callbacks.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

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
import com.android.dazhihui.ui.delegate.screen.fund.FundWebHelper;
import com.android.dazhihui.ui.delegate.screen.fundauto.FundAutoAddActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.history.FundHistory;
import com.android.dazhihui.ui.delegate.screen.fundnew.history.HistorySearchView;
import com.android.dazhihui.ui.delegate.screen.fundnew.history.OnSearchListener;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

public class FundHistorySearch extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	
	private DzhHeader header;
	private HistorySearchView searchView;
	private boolean isFuzzy = false;// 是否基金公司开户搜索
	/**
	 * When true, onItemSelected ignores items whose type is not "0".
	 */
	private boolean isFundOpen = false;// 是否新开户
	/**
	 * When true, a found product skips the detail screen and this screen finishes after the reply.
	 */
	private boolean jumpFlag;// 是否从其他界面跳转过来
	/**
	 * Consulted only when jumpFlag is set. True checks the status for auto-invest; false checks it
	 * for a purchase.
	 */
	private boolean typeFlag = false; // 判断从定投还是交易跳转过来
	
	/**
	 * The latest search, compared by identity in handleResponse; replies to earlier searches are
	 * ignored.
	 */
	private TradeRequest searchRequest;

	@Override
	public boolean OnChildClick(View v) {
		int id = (Integer) v.getTag();
		switch (id) {
		// Back first hides the soft keyboard if it appears open, so closing the screen then takes
		// a second press.
		case DzhHeader.TAG_BACK:
			if (isKeyboardShown()) {
				View currentFocus = getWindow().peekDecorView();
				if (currentFocus != null && currentFocus.getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
				}
			} else {
				finish();
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void changeLookFace(LookFace lookface) {
		super.changeLookFace(lookface);
		header.refreshLookFace();
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = 40;
		// isFuzzy must already be set when this runs for the title to match the mode.
		if (isFuzzy) {
			config.title = "基金公司搜索";
		} else {
			config.title = "产品搜索";
		}

		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader dzhHeader) {
		header = dzhHeader;
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);

		if (response == null) {
			return;
		}
		if (request == searchRequest) {
			TradeResponse2 respo = (TradeResponse2) response;
			CryptoPacket pk = respo.getTradePack();
			boolean succeeded = CryptoPacket.checkConnected(pk, this);

			if (!succeeded) {
				return;
			}

			TradePacket rtp = TradePacket.parse(pk.getPayload());
			if (rtp.isOk()) {
				if (rtp.getRowCount() <= 0) {
					showShortToast("未查到该基金信息");
					return;
				}
				String productName = Functions.nonNull(rtp.getString(0, "1091")).trim();
				String productCode = Functions.nonNull(rtp.getString(0, "1090")).trim();
				String productValue = Functions.nonNull(rtp.getString(0, "1094")).trim();
				String productLevel = Functions.nonNull(rtp.getString(0, "1336")).trim();
				String productType = Functions.nonNull(rtp.getString(0, "1261")).trim();
				String productStatus = FundWebHelper.translateCode(Functions.nonNull(rtp
						.getString(0, "1338")).trim());
				String productCompanyId = Functions.nonNull(rtp.getString(0, "1115")).trim();
				String productCompanyName = Functions.nonNull(rtp.getString(0, "1089")).trim();
				String productChargeWays = Functions.nonNull(rtp.getString(0, "1256")).trim();
				String productStr1323 = Functions.nonNull(rtp.getString(0, "1323")).trim();

				// Recorded before any navigation, even when the status then rules out every jump
				// target.
				FundHistory.setRecordU(productName, productCode, "1");

				Bundle bundle = new Bundle();
				bundle.putString("productCode", productCode);
				bundle.putString("productName", productName);
				bundle.putString("productValue", productValue);
				bundle.putString("productStatus", productStatus);
				bundle.putString("productLevel", productLevel);
				bundle.putString("productType", productType);
				bundle.putString("productCompanyId", productCompanyId);
				bundle.putString("productCompanyName", productCompanyName);
				bundle.putString("productChargeWays", productChargeWays);
				// These keys match what FundDetailProductActivity reads. "isfromserver" is not
				// set, so that screen takes its extras path and shows these values without a
				// second query.
				bundle.putString("productstr1323", productStr1323);

				if (jumpFlag) {// 是否从其他界面跳转
					if (typeFlag) { // 判断是否从定投跳转
						// Auto-invest accepts any of the three buyable statuses; anything else
						// only shows a toast.
						if (productStatus.equals("可申购")
								|| productStatus.equals("可认购")
								|| productStatus.equals("可申认购")) {
							startScreen(FundAutoAddActivity.class, bundle);
						} else {
							showShortToast("该基金不可定投");
						}
					} else { // 否则是交易
						// For trading, "可申购" opens the entrust screen with screenId 1 and "可认购"
						// with 0. "可申认购" is not matched here and gets the toast.
						if (productStatus.equals("可申购")) {
							Bundle bundle1 = new Bundle();
							bundle1.putString("codes", productCode);
							bundle1.putInt("screenId", 1);
							startScreen(FundEntrustNew.class, bundle1);
						} else if (productStatus.equals("可认购")) {
							Bundle bundle2 = new Bundle();
							bundle2.putString("codes", productCode);
							bundle2.putInt("screenId", 0);
							startScreen(FundEntrustNew.class, bundle2);
						} else {
							showShortToast("该基金不可申认购");
						}
					}
					// Finishes in every jump case, including after a toast, so a rejected fund
					// also closes the search.
					finish();
				} else {
					startScreen(FundDetailProductActivity.class, bundle);
				}
			} else {
				showShortToast(rtp.getMessage());
			}
		}

	}
	
	/**
	 * Queries one code with 1206 and 1277 set as ints, 1321 "0" and an empty 1972. Nothing is sent
	 * when the user is not logged in, so the search then silently does nothing.
	 */
	private void requestSearch(final String code) {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}

		TradePacket tp = TradeUtils.createPacket(String.valueOf(11916));
		tp.setInt("1206", 0);
		tp.setInt("1277", 1);
		tp.setString("1090", code);// 基金代码
		tp.setString("1321", "0");
		tp.setString("1972", "");

		CryptoPacket[] pks = { new CryptoPacket(tp.getData()) };
		searchRequest = new TradeRequest(pks);
		registRequestListener(searchRequest);
		sendRequest(searchRequest, true);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.company_search_layout);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isFuzzy = bundle.getBoolean("isFuzzy", false);
			jumpFlag = bundle.getBoolean("jumpflag", false);
			typeFlag = bundle.getBoolean("type", false);
			isFundOpen = bundle.getBoolean("isFundOpen", false);
		}
		// The flags are read before initViews and setFuzzy, so the header and search view are set
		// up for the right mode.
		initViews();
		
		searchView.setFuzzy(isFuzzy);
	}
	
	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		searchView = (HistorySearchView) findViewById(R.id.search_view);
		// 最大输入长度20位
		searchView.setEditTextMaxLength(20);
		searchView.setOnClickSearch(new OnSearchListener() {

			@Override
			public void onSearch(String content) {
				if (!isFuzzy) {
					// Codes shorter than six characters are rejected: "12345" shows a toast and
					// "123456" is sent. With the 20-character cap, any input of 6 to 20 characters
					// is sent as typed. In company mode a typed search does nothing here.
					if (TextUtils.isEmpty(content) || content.length() != 0 && content.length() < 6) {
						showShortToast("请输入完整的6位代码！");
					} else {
						requestSearch(content);
					}
				}
			}

			@Override
			public void onItemSelected(String name, String code, String type) {
				// For a new account, only items of type "0" can be picked; others are ignored
				// without feedback.
				if (isFundOpen) {
					if (!type.equals("0")) {
						return;
					}
				}
				if (isFuzzy) {
					Bundle bundle = new Bundle();
					bundle.putString("cid", code);
					bundle.putString("cname", name);
					bundle.putString("ctype", type);
					FundHistory.setRecord(name, code, type, "1");
					Intent intent = new Intent(FundHistorySearch.this,
							FundOpenFormNew.class);
					intent.putExtras(bundle);
					// Started for a result with request code 0.
					startActivityForResult(intent, 0);
				} else {
					requestSearch(code);
				}
			}
		});
	}

	// 当前键盘是否打开
	private boolean isKeyboardShown() {
		// Treats the keyboard as open when the visible frame ends above two thirds of the decor
		// height. For example, a height of 1920 gives 1280, so a frame bottom of 1000 counts as
		// open and 1900 does not.
		int rootDecorViewDelta = getWindow().getDecorView().getHeight();
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rootDecorViewDelta * 2 / 3 > rect.bottom;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 是否公司搜索
		if (isFuzzy) {
			// Runs performSearch("") on every resume, so returning from the company form reloads
			// the company list; code mode refreshes the history instead.
			searchView.performSearch("");
		} else {
			searchView.setTextHintSearch("请输入基金代码搜索");
			searchView.showHistory();
		}
	}
}
