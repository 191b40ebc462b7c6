/*
 * Shows a paged, filterable list of fund products fetched over the trade protocol, and lets the
 * user open a product or pick one for another screen. init sets up the views, the pull-up loader
 * and the adapter, then sends a sidebar query. Its reply sets the default filter string, fires the
 * first product query and fills the filter drawer. Each product reply is appended to the shared
 * products list that ProductAdapter renders. Pulling up advances pageOffset and requestLimit for
 * the next page, while confirming a filter resets paging and reloads. Both queries need a
 * logged-in session, and their replies arrive in handleResponse.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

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
import com.android.dazhihui.ui.delegate.screen.fundnew.sidebar.FilterPopup;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FundProductInfoActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener, View.OnClickListener {
	private DrawerLayout drawerLayout;
	private LinearLayout navLayout;
	private DzhHeader header;
	private RelativeLayout searchLayout;
	private TextView searchInput;
	private DzhRefreshListView refreshListView;
	private ListView listView;
	private ImageView emptyImage;
	private LayoutInflater inflater;
	private ProductAdapter productAdapter;
	private List<ProductInfo> products = new ArrayList<ProductInfo>();
	/**
	 * Meaningful only when the server reports a total of -1: true when the last page came back
	 * full, so more rows may exist.
	 */
	private boolean hasMore;
	/**
	 * Row key read from field 1972 of the last product reply and sent back with the next request;
	 * cleared when the filter changes.
	 */
	private String nextKey;
	/**
	 * Rows requested per page: 20 for the first page and 10 for each pull-up page. handleResponse
	 * compares the returned row count against it.
	 */
	public int pageSize = 20;
	private int pageOffset = 0;
	/**
	 * Total row count from reply field 1289; -1 means the server gave no total, and paging then
	 * falls back to hasMore.
	 */
	protected int totalCount = 0;
	/**
	 * Rows requested so far. After the first page it is 20; a pull-up then sends offset 20 and
	 * size 10 and raises it to 30.
	 */
	private int requestLimit = 20;
	private TradeRequest productRequest;
	private TradeRequest sidebarRequest;
	/**
	 * Filter string sent as field 3254, made of key:value| pairs; the sidebar reply or a confirmed
	 * filter replaces it.
	 */
	private String filterParams = "1395:2,1,|";
	private FilterPopup sidebar;
	private boolean fromOtherPage = false;
	private boolean selectMode = false;

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		searchLayout = (RelativeLayout) findViewById(R.id.rl_codesearch);
		searchInput = (TextView) findViewById(R.id.et_code);
		refreshListView = (DzhRefreshListView) findViewById(R.id.listView);
		emptyImage = (ImageView) findViewById(R.id.norecordIv);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		navLayout = (LinearLayout) findViewById(R.id.nav_view);
		// Locking blocks swipe gestures on the filter drawer; the header button opens it through
		// openDrawer.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		sidebar = new FilterPopup(this);
		navLayout.addView(sidebar);
		// The search field is not edited here; tapping it opens FundHistorySearch with the current
		// page flags, and requestProducts sends its text as the product code.
		searchInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isFuzzy", false);
				bundle.putBoolean("jumpflag", fromOtherPage);
				bundle.putBoolean("type", selectMode);
				startScreen(FundHistorySearch.class, bundle);
			}
		});
		sidebar.setCloseMenuCallBack(new FilterPopup.CloseCallback() {
			@Override
			public void onClose() {
				closeDrawer();
			}
		});
		sidebar.setMyCallBack(new FilterPopup.FilterCallback() {

			@Override
			public void onFilterConfirmed(List<HashMap<String, String>> items) {
				// Joins every non-empty value as key:value|, so a selection of {1395: "2,1,"}
				// gives "1395:2,1,|"; an empty selection gives "".
				String result = "";
				for (HashMap<String, String> item : items) {
					Iterator<String> iterator = item.keySet().iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						Object value = item.get(key);
						if (TextUtils.isEmpty(value.toString())) {
							continue;
						}
						result += key + ":" + value.toString() + "|";
					}
				}
				filterParams = result;
				// Paging goes back to the first-page state, so the new filter starts at offset 0
				// without the old row key.
				products.clear();
				productAdapter.notifyDataSetChanged();
				pageSize = 20;
				pageOffset = 0;
				requestLimit = 20;
				nextKey = null;
				requestProducts(true);
			}
		});
	}

	/**
	 * Must run after initRefresh, which assigns listView from the refresh view.
	 */
	private void initAdapter() {
		inflater = LayoutInflater.from(this);
		productAdapter = new ProductAdapter();
		listView.setAdapter(productAdapter);
		// Product loading starts from the sidebar reply, so the first page is only requested once
		// this query succeeds with rows.
		requestSidebarData();
	}

	private void initRefresh() {
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no server total, hasMore decides whether to load more; otherwise
				// requestLimit is compared to the total. With a total of 45, pulls request offsets
				// 20, 30 and 40, then stop once requestLimit reaches 50.
				if (totalCount == -1) {
					if (hasMore) {
						pageSize = 10;
						pageOffset = requestLimit;
						requestLimit += pageSize;
						requestProducts(false);
					} else {
						// Nothing more to load, so the pull indicator is closed after a short
						// delay without sending a request.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshListView.onRefreshComplete(true);
							}
						}, 100);
					}
				} else {
					if (requestLimit < totalCount) {
						pageSize = 10;
						pageOffset = requestLimit;
						requestLimit += pageSize;
						requestProducts(false);
					} else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshListView.onRefreshComplete(true);
							}
						}, 100);
					}
				}
			}
		});
		listView = refreshListView.getRefreshableView();
	}

	/**
	 * Sends the filter-group query, which is skipped entirely when the user is not logged in. Its
	 * reply is handled by the sidebarRequest branch of handleResponse.
	 */
	private void requestSidebarData() {
		if (!TradeUtils.isLoggedIn()) return;
		TradePacket tradePacket = TradeUtils.createPacket("22034");
		tradePacket.setString("1026", "1");
		tradePacket.setString("1972", "");
		CryptoPacket request = new CryptoPacket(tradePacket.getData());
		CryptoPacket[] requestArray = new CryptoPacket[1];
		requestArray[0] = request;
		sidebarRequest = new TradeRequest(requestArray);
		registRequestListener(sidebarRequest);
		sendRequest(sidebarRequest, true);
	}

	public void openDrawer() {
		drawerLayout.openDrawer(Gravity.END);
	}

	@Override
	public boolean OnChildClick(View view) {
		// Tag 0 closes the screen and tag 3 opens the filter drawer; all other tags are ignored.
		int tag = (Integer) view.getTag();
		if (tag == 0) {
			finish();
		} else if (tag == 3) {
			openDrawer();
		}
		return false;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		header.refreshLookFace();
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		// In select mode the header has no filter button, since the right-hand text is only set in
		// the other style.
		if (selectMode) {
			config.style = 40;
		} else {
			config.style = 16424;
			config.rightText = "筛选";
		}
		config.title = "产品查询";
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader dzhHeader) {
		header = dzhHeader;
	}

	@Override
	public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
		super.handleResponse(aRequest, aResponse);
		// Ends the pull animation for every reply, including replies to superseded requests.
		refreshListView.onRefreshComplete(true);
		if (aResponse == null) return;
		// Matched by identity, so only a reply to the latest product request is handled. A reply
		// to an earlier request is ignored because requestProducts replaces productRequest.
		if (aRequest == productRequest) {
			TradeResponse2 tRep = (TradeResponse2) aResponse;
			CryptoPacket pack = tRep.getTradePack();
			if (!CryptoPacket.checkConnected(pack, this)) return;
			TradePacket tr = TradePacket.parse(pack.getPayload());
			// On a server error the list is hidden even if earlier pages are loaded.
			if (!tr.isOk()) {
				this.showShortToast(tr.getMessage());
				refreshListView.setVisibility(View.GONE);
				return;
			}

			int nCount = tr.getRowCount();
			totalCount = tr.getInt("1289");
			// hasMore is only updated when no total is given, and a reply of exactly pageSize rows
			// counts as "maybe more".
			if (totalCount == -1) {
				if (nCount == this.pageSize) {
					hasMore = true;
				} else {
					hasMore = false;
				}
			}
			// An empty page hides the list and shows the empty image only when no earlier pages
			// are loaded.
			if (nCount == 0) {
				if (products.isEmpty()) {
					emptyImage.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
				}
				return;
			}

			// AppConfig decides whether the continuation key comes from the last row or the first
			// row of the page.
			if (AppConfig.useLastRowKey()) {
				nextKey = tr.getString(nCount - 1, "1972");
			} else {
				nextKey = tr.getString(0, "1972");
			}

			emptyImage.setVisibility(View.GONE);
			refreshListView.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			List<ProductInfo> pros = new ArrayList<ProductInfo>();
			// Each row is turned into a ProductInfo with trimmed, non-null fields, and the status
			// code is translated for display through FundWebHelper.translateCode.
			for (int i = 0; i < nCount; i++) {
				ProductInfo product = new ProductInfo();
				product.name = Functions.nonNull(tr.getString(i, "1091")).trim();
				product.code = Functions.nonNull(tr.getString(i, "1090")).trim();
				product.value = Functions.nonNull(tr.getString(i, "1094")).trim();
				product.level = Functions.nonNull(tr.getString(i, "1336")).trim();
				product.type = Functions.nonNull(tr.getString(i, "1261")).trim();
				product.status = FundWebHelper.translateCode(Functions.nonNull(tr.getString(i, "1338")).trim());
				product.companyId = Functions.nonNull(tr.getString(i, "1115")).trim();
				product.companyName = Functions.nonNull(tr.getString(i, "1089")).trim();
				product.chargeWays = Functions.nonNull(tr.getString(i, "1256")).trim();
				product.extraValue = Functions.nonNull(tr.getString(i, "1323")).trim();
				pros.add(product);
			}
			if (pros.size() > 0) products.addAll(pros);
			productAdapter.notifyDataSetChanged();
		} else if (aRequest == sidebarRequest) {
			TradeResponse2 tRep = (TradeResponse2) aResponse;
			CryptoPacket pack = tRep.getTradePack();
			if (!CryptoPacket.checkConnected(pack, this)) return;
			TradePacket tr = TradePacket.parse(pack.getPayload());
			if (!tr.isOk()) {
				this.showShortToast(tr.getMessage());
				return;
			}

			int nCount = tr.getRowCount();
			// Each row's field 1208 becomes one filter group. A group containing "1395" also picks
			// the default filter: "1395:0,1,|" if it contains ",0:", otherwise "1395:2,1,|".
			if (nCount > 0) {
				List<String> groups = new ArrayList<String>();
				for (int i = 0; i < nCount; i++) {
					String item = Functions.nonNull(tr.getString(i, "1208"));
					groups.add(item);
					if (item.contains("1395")) {
						if (item.contains(",0:")) {
							filterParams = "1395:0,1,|";
						} else {
							filterParams = "1395:2,1,|";
						}
					}
				}
				// The first product page is requested only after filterParams has been set from
				// the groups.
				requestProducts(false);
				sidebar.loadGroups(groups);
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest aRequest) {
		super.handleTimeout(aRequest);
		refreshListView.onRefreshComplete(true);
	}

	@Override
	protected void init(Bundle bundle) {
		super.init(bundle);

		setContentView(R.layout.fund_product_info_layout);
		Intent intent = getIntent();
		// Both flags are read before the views are built, because the search click, the header
		// style and the buy buttons all depend on them.
		fromOtherPage = intent.getBooleanExtra("flag", false);
		selectMode = intent.getBooleanExtra("type", false);

		initViews();
		// initRefresh must come before initAdapter, because it assigns the listView that
		// initAdapter uses.
		initRefresh();
		initAdapter();
	}

	@Override
	public void netException(NetRequest request, Exception exception) {
		super.netException(request, exception);
		refreshListView.onRefreshComplete(true);
	}

	public void closeDrawer() {
		drawerLayout.closeDrawer(Gravity.END);
	}

	/**
	 * Builds the product query from the current paging state, search text, filter and continuation
	 * key. Field 1972 is set twice, and the second value, nextKey or "", is the one sent.
	 */
	private void requestProducts(boolean clearFilter) {
		if (!TradeUtils.isLoggedIn()) return;
		String code = searchInput.getText().toString();
		TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(11916));
		tradePacket.setInt("1206", pageOffset);
		tradePacket.setInt("1277", pageSize);
		tradePacket.setString("1090", code);
		tradePacket.setString("1321", "0");
		tradePacket.setString("1972", "");
		tradePacket.setString("1395", "");
		tradePacket.setString("3254", filterParams);
		tradePacket.setString("1972", nextKey != null ? nextKey : "");
		CryptoPacket request = new CryptoPacket(tradePacket.getData());
		CryptoPacket[] requestArray = new CryptoPacket[1];
		requestArray[0] = request;
		// Replacing productRequest makes handleResponse accept only this request's reply.
		productRequest = new TradeRequest(requestArray);
		registRequestListener(productRequest);
		sendRequest(productRequest, true);
	}

	@Override
	public void onClick(View view) {
	}

	class ProductInfo {
		String name;
		String code;
		String value;
		String level;
		String type;
		String status;
		String companyId;
		String companyName;
		String chargeWays;
		String extraValue;
	}

	class ProductViewHolder {
		TextView nameView;
		TextView codeView;
		ImageView levelImage;
		TextView statusView;
		TextView valueView;
		TextView typeView;
		Button buyButton;
	}

	/**
	 * Renders the shared products list. isEnabled returns false, so rows do not react to taps, and
	 * the buy button carries the action.
	 */
	class ProductAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int i) {
			return products.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ProductViewHolder cache;
			if (view == null) {
				cache = new ProductViewHolder();
				view = inflater.inflate(R.layout.fund_product_item, null);
				cache.nameView = (TextView) view.findViewById(R.id.name);
				cache.codeView = (TextView) view.findViewById(R.id.code);
				cache.levelImage = (ImageView) view.findViewById(R.id.img_level);
				cache.statusView = (TextView) view.findViewById(R.id.tv_status);
				cache.valueView = (TextView) view.findViewById(R.id.tv_value);
				cache.typeView = (TextView) view.findViewById(R.id.tv_type);
				cache.buyButton = (Button) view.findViewById(R.id.btn_buy_now);
				view.setTag(cache);
			} else {
				cache = (ProductViewHolder) view.getTag();
			}

			ProductInfo product = products.get(position);
			// The listener is rebuilt on every bind, so a recycled view acts on the row at its
			// current position.
			cache.buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = getIntent();

					if (intent != null) {
						// From another page in select mode, the product opens FundAutoAddActivity.
						// From another page otherwise, the fund code is returned with result 2,
						// with screenId 1 for "可申购" and 0 for "可认购". Without that flag, the
						// product opens FundDetailProductActivity.
						if (fromOtherPage) {
							if (selectMode) {
								Bundle bundle = new Bundle();
								bundle.putString("productCode", products.get(position).code);
								bundle.putString("productName", products.get(position).name);
								bundle.putString("productValue", products.get(position).value);
								bundle.putString("productstr1323", products.get(position).extraValue);
								bundle.putString("productStatus", products.get(position).status);
								bundle.putString("productLevel", products.get(position).level);
								bundle.putString("productType", products.get(position).type);
								bundle.putString("productCompanyId", products.get(position).companyId);
								bundle.putString("productCompanyName", products.get(position).companyName);
								bundle.putString("productChargeWays", products.get(position).chargeWays);
								startScreen(FundAutoAddActivity.class, bundle);
							} else {
								Intent intent2 = new Intent();
								intent2.putExtra("fund_code", products.get(position).code);
								if (products.get(position).status.equals("可申购")) {
									intent2.putExtra("screenId", 1);
								} else if (products.get(position).status.equals("可认购")) {
									intent2.putExtra("screenId", 0);
								}
								setResult(2, intent2);
								finish();

							}
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("productCode", products.get(position).code);
							bundle.putString("productName", products.get(position).name);
							bundle.putString("productValue", products.get(position).value);
							bundle.putString("productstr1323", products.get(position).extraValue);
							bundle.putString("productStatus", products.get(position).status);
							bundle.putString("productLevel", products.get(position).level);
							bundle.putString("productType", products.get(position).type);
							bundle.putString("productCompanyId", products.get(position).companyId);
							bundle.putString("productCompanyName", products.get(position).companyName);
							bundle.putString("productChargeWays", products.get(position).chargeWays);
							startScreen(FundDetailProductActivity.class, bundle);
						}
					}
				}
			});
			cache.nameView.setText(product.name);
			cache.codeView.setText(product.code);
			if (!TextUtils.isEmpty(product.level)) {
				// Only levels longer than two characters are matched, and only on their first two
				// characters.
				if (product.level.length() > 2) {
					String res = product.level.substring(0, 2);
					if (res.equals("R1") || res.startsWith("低")) {
						cache.levelImage.setImageResource(R.drawable.di);
					} else if (res.equals("R2") || res.startsWith("中低")) {
						cache.levelImage.setImageResource(R.drawable.zhongdi);
					} else if (res.equals("R4") || res.startsWith("中高")) {
						cache.levelImage.setImageResource(R.drawable.zhonggao);
					} else if (res.equals("R3") || res.startsWith("中")) {
						cache.levelImage.setImageResource(R.drawable.zhong);
					} else if (res.equals("R5") || res.startsWith("高")) {
						cache.levelImage.setImageResource(R.drawable.gao);
					} else {
						cache.levelImage.setImageResource(0);
					}
				}

			} else {
				cache.levelImage.setImageResource(0);
			}
			// "不可申认购" greys out and disables the button, while any other non-empty status enables
			// it in blue.
			if (!TextUtils.isEmpty(product.status)) {
				if (product.status.equals("不可申认购")) {
					view.setEnabled(false);
					cache.buyButton.setEnabled(false);
					cache.buyButton.setTextColor(0xff999999);
				} else {
					cache.buyButton.setEnabled(true);
					cache.buyButton.setTextColor(0xff2fa1f1);
				}
			}
			// Select mode replaces the status text with "可定投" and relabels the button, whatever
			// the product status.
			if (selectMode) {
				cache.statusView.setText("可定投");
				cache.buyButton.setText("立即定投");
			} else {
				cache.statusView.setText(product.status);
			}
			cache.valueView.setText(product.value);
			cache.typeView.setText(product.type);
			return view;
		}
	}
}
