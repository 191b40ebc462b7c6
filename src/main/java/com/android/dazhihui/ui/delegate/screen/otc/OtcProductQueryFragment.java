/*
 * Shows a pull-up-to-load list of over-the-counter products, fetched page by page with request
 * 12692. onCreateView finds the views and sets up pull-to-refresh, which also assigns listView; it
 * then binds the adapter and requests a first page of 20. Each later pull advances offset and
 * requestCount by a page of 10, until the server's total shows that nothing remains, or a short
 * page does when the total is -1. Replies are appended to products, which ProductAdapter renders,
 * and a timeout or network error rolls requestCount back so the same page is fetched again.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.financial.parser.FinancialProductParser;
import com.android.dazhihui.ui.delegate.screen.otc.product.OtcProductParser;
import com.android.dazhihui.ui.delegate.screen.otc.model.OtcProductInfo;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * 场外市场产品查询界面
 * </p> 
 * 
 */
public class OtcProductQueryFragment extends DelegateFragment {
	private View rootView;
	private LayoutInflater inflater;
	private DzhRefreshListView refreshListView;
	private ImageView noRecordImage;
	private ListView listView;
	private ProductAdapter productAdapter;
	/**
	 * Only replies to this latest request are parsed; replies to older requests are skipped by the
	 * identity check in handleResponse.
	 */
	private TradeRequest pendingRequest;
	private List<OtcProductInfo> products = new ArrayList<OtcProductInfo>();
	/**
	 * Rows asked for per request: 20 for the first page, then 10 from the first pull onwards.
	 */
	public int pageSize = 20; // 分页条数
	/**
	 * Start index sent as 1206 in the next request.
	 */
	private int offset = 0; // 上一页条数
	/**
	 * Total rows the server reports in 1289, or -1 when it gives none; 0 until the first reply.
	 */
	protected int totalCount = 0; // 总共多少条
	/**
	 * End index of the rows requested so far: after the first pull, offset becomes 20 and this
	 * becomes 30.
	 */
	private int requestCount = 20;// 是显示条数，又是下一页请求条数
	/**
	 * Only updated while totalCount is -1; true when the last page came back full.
	 */
	private boolean hasMore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_otc_product_query,
				container, false);
		findViews();
		// initRefresh must run before initAdapter, because it assigns listView, which initAdapter
		// binds the adapter to.
		initRefresh();
		initAdapter();
		return rootView;
	}

	private void findViews() {
		refreshListView = (DzhRefreshListView) rootView
				.findViewById(R.id.listView);
		noRecordImage = (ImageView) rootView.findViewById(R.id.norecordIv);
		noRecordImage = (ImageView) rootView.findViewById(R.id.norecordIv);
	}

	private void initAdapter() {
		this.inflater = LayoutInflater.from(getContext());
		productAdapter = new ProductAdapter();
		// 列表适配器的绑定
		listView.setAdapter(productAdapter);
		requestProducts(false);
	}

	private void initRefresh() {
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Trace with a total of 25: the first page covered rows 0 to 20, so a pull
						// sends offset 20 for 10 rows and requestCount becomes 30. The next pull
						// finds 30 not below 25 and only ends the refresh animation after 100 ms.
						// When the total is -1, the decision uses hasMore instead.
						if (totalCount == -1) {
							if (hasMore) {
								pageSize = 10;
								offset = requestCount;
								requestCount += pageSize;
								requestProducts(false);
							} else {
								new Handler().postDelayed(new Runnable() {
									public void run() {
										// 取消刷新
										refreshListView.onRefreshComplete(true);
									}
								}, 100);
							}

						} else {
							if (requestCount < totalCount) {
								pageSize = 10;
								offset = requestCount;
								requestCount += pageSize;
								requestProducts(false);
							} else {
								new Handler().postDelayed(new Runnable() {
									public void run() {
										// 取消刷新
										refreshListView.onRefreshComplete(true);
									}
								}, 100);
							}
						}
					}
				});

		listView = refreshListView.getRefreshableView();
	}

	private void requestProducts(boolean isCache) {
		if (!TradeUtils.isLoggedIn())
			return;

		TradePacket tradePack = TradeUtils.createPacket(String.valueOf(12692));
		tradePack.putInt("1206", this.offset);
		tradePack.putInt("1277", this.pageSize);
		tradePack.put("2315", "2");

		CryptoPacket cryptoPack[] = new CryptoPacket[1];
		cryptoPack[0] = new CryptoPacket(tradePack.toBytes());
		pendingRequest = new TradeRequest(cryptoPack);

		// The tag carries the isCache argument; both callers here pass false.
		pendingRequest.setTag(isCache);
		registRequestListener(pendingRequest);
		sendRequest(pendingRequest, true);
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		if (request == pendingRequest) {
			CryptoPacket pack = ((TradeResponse2) response).getTradePack();
			boolean isConnected = CryptoPacket
					.checkConnected(pack, getContext());
			if (!isConnected)
				return;

			TradePacket responsePacket = TradePacket.fromBytes(pack
					.getPayload());

			if (responsePacket.isSuccess()) {
				int count = responsePacket.getRowCount();
				totalCount = responsePacket.getInt("1289");
				// With no total reported, a full page (count equal to pageSize, e.g. 10 of 10)
				// means another page may exist, while 7 of 10 marks the end.
				if (totalCount == -1) {
					if (count == pageSize) {
						hasMore = true;
					} else {
						hasMore = false;
					}
				}

				// An empty page hides the whole list only when no earlier page was shown.
				if (count == 0) {
					if (products.isEmpty()) {
						this.noRecordImage.setVisibility(View.VISIBLE);
						this.refreshListView.setVisibility(View.GONE);
					}
					this.refreshListView.onRefreshComplete(true);
					return;
				}

				if (AppConfig.isFlagOverride()) {
					responsePacket.getString(count - 1, "1972");
				} else {
					responsePacket.getString(0, "1972");
				}

				this.noRecordImage.setVisibility(View.GONE);
				this.refreshListView.setVisibility(View.VISIBLE); // 显示表格
				// Parsed rows are appended rather than replacing earlier pages, and the adapter is
				// notified so the list grows at the bottom.
				List<OtcProductInfo> productInfos = OtcProductParser.parseProductList(responsePacket);
				if (productInfos.size() > 0) {
					products.addAll(productInfos);
				}
				productAdapter.notifyDataSetChanged();
				refreshListView.onRefreshComplete(true);
			} else {
				showToast(responsePacket.getErrorMessage());
				// A failed page hides the list only if nothing was loaded before; earlier pages
				// stay visible.
				if (products.isEmpty()) {
					refreshListView.setVisibility(View.GONE);
				}
				refreshListView.onRefreshComplete(true);
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
		if (request == pendingRequest) {
			// Undoes the advance made by the pull: for example, offset 20 and requestCount 30 go
			// back to 20 and 20, so the next pull requests offset 20 again.
			requestCount = offset;
		}
		// The refresh indicator is ended for a timeout on any request, not only the pending one.
		refreshListView.onRefreshComplete(true);
	}

	@Override
	public void netException(NetRequest request, Exception ex) {
		super.netException(request, ex);
		if (request == pendingRequest) {
			requestCount = offset;
		}
		refreshListView.onRefreshComplete(true);
	}

	class ProductAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// 不能点击
			return false;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ProductViewHolder viewHolder;
			View view = convertView;
			if (view == null) {
				viewHolder = new ProductViewHolder();
				view = inflater.inflate(R.layout.otc_product_item, parent,
						false);
				viewHolder.nameView = (TextView) view.findViewById(R.id.name);
				viewHolder.codeView = (TextView) view.findViewById(R.id.code);
				viewHolder.levelView = (TextView) view
						.findViewById(R.id.tv_level);
				viewHolder.statusView = (TextView) view
						.findViewById(R.id.tv_status);
				viewHolder.valueView = (TextView) view
						.findViewById(R.id.tv_value);
				viewHolder.valueTypeView = (TextView) view
						.findViewById(R.id.tv_values_type);
				viewHolder.dateView = (TextView) view.findViewById(R.id.tv_date);
				viewHolder.amountView = (TextView) view
						.findViewById(R.id.tv_amount);
				viewHolder.buyButton = (Button) view
						.findViewById(R.id.btn_buy_now);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ProductViewHolder) view.getTag();
			}

			OtcProductInfo product = products.get(position);
			// The listener is set on every bind and captures this position, so a recycled row
			// opens the product it currently shows, passed as a parcelable under product_detail.
			viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("product_detail", products.get(position));
					startScreen(OtcProductDetail.class, bundle);
				}
			});

			viewHolder.nameView.setText(product.getProductName());
			viewHolder.codeView.setText(String.format("(%s)", product.getProductCode()));
			viewHolder.levelView.setText(product.getRiskLevel());
			viewHolder.statusView.setText(product.getStatus());
			// valueAndLabel returns the value at index 0 and its caption at index 1.
			String[] valueAndType = OtcProductParser
					.valueAndLabel(product);
			viewHolder.valueView.setText(valueAndType[0]);
			viewHolder.valueTypeView.setText(valueAndType[1]);
			viewHolder.dateView.setText(product.getDate());
			viewHolder.amountView.setText(product.getAmount());
			// The button text is the product status mapped through mapStageName.
			viewHolder.buyButton.setText(FinancialProductParser
					.mapStageName(product.getStatus()));
			return view;
		}

	}

	class ProductViewHolder {
		TextView nameView;
		TextView codeView;
		TextView levelView;
		TextView statusView;
		TextView valueView;
		TextView valueTypeView;
		TextView dateView;
		TextView amountView;
		Button buyButton;
	}
}
