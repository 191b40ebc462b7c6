/*
 * Shows a short list of intraday alert items under a minute chart and keeps it refreshed from the
 * server. Construction builds the hidden header and footer, binds the shared items list to the
 * adapter and applies the current theme. The request is only sent once setHolder supplies a
 * container whose stock code is SH000001. Replies come through the RequestAdapter, which forwards
 * them to handleResponse; there the payload is decoded into items and the adapter is refreshed.
 * onResume and onPause stop and restart the refresh, and a tap on a row opens that item's stock.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ShortThreadSettings;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.ShortThreadVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.ShortThreadListAdapter;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.ShortThreadListActivity;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 短线精灵列表
 * 
 */
public class MinShortThreadListView extends NoScrollListView implements ResponseListener, AdapterView.OnItemClickListener {
	/**
	 * 自动刷新——短线精灵列表
	 */
	private BatchRequest refreshRequest;
	private BatchRequest pollRequest;
	/** 自动刷新时间 */
	private int refreshPeriod = 5000;
	/** 每次刷新请求的数量 */
	private int requestCount = 10;
	/** 列表数据项 */
	private List<ShortThreadVo> items = new ArrayList<ShortThreadVo>();
	/** 请求管理器 */
	private RequestAdapter requestAdapter = new RequestAdapter() {
		@Override
		public void handleResponseEx(NetRequest request, NetResponse response) {
			MinShortThreadListView.this.handleResponse(request, response);
		}

		@Override
		public void handleTimeoutEx(NetRequest request) {
			MinShortThreadListView.this.handleTimeout(request);
		}

		@Override
		public void netExceptionEx(NetRequest request, Exception exception) {
			MinShortThreadListView.this.netException(request, exception);
		}
	};
	/** 列表适配器 */
	private ShortThreadListAdapter adapter;
	private MinChartContainer holder;
	/** 头部 */
	private TextView headerView;
	/** 查看更多 */
	private TextView moreView;
	private String stockName, stockCode;
	List<SelfStock> selfStocks = null;
	Vector<String> selfStockCodes = new Vector<String>();

	public MinShortThreadListView(Context context) {
		super(context);
		init();
	}

	public MinShortThreadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MinShortThreadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MinShortThreadListView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Called by every constructor. At this point holder is still null, so startAutoRefresh returns
	 * without sending anything; the first request goes out from setHolder.
	 */
	private void init() {
		setOnItemClickListener(this);
		selfStocks = SelfSelectedStockManager.getInstance().getSelfStockVec();
		for (int j = 0; j < selfStocks.size(); j++) {
			if (selfStocks.get(j).type == 1) {
				selfStockCodes.add(selfStocks.get(j).getStockCode());
			}
		}
		clearItems();
		startAutoRefresh();

		moreView = new TextView(getContext());
		moreView.setHeight((int) getResources().getDimension(R.dimen.dip40));
		moreView.setText("\u67e5\u770b\u66f4\u591a");
		moreView.setGravity(Gravity.CENTER);
		moreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// The header and footer are both added before setAdapter is called further down, which is
		// the order older ListView versions require.
		addFooterView(moreView);
		moreView.setVisibility(View.GONE);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
				// or Android throws an exception.
				if (!(getContext() instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.setClass(getContext(), ShortThreadListActivity.class);
				getContext().startActivity(intent);
				Functions.recordUserAction("", 20468);
			}
		});

		headerView = new TextView(getContext());
		// A one-pixel strip that only shows its themed background colour. handleResponse makes it
		// visible once the list has items.
		headerView.setHeight(1);
		addHeaderView(headerView);
		headerView.setVisibility(View.GONE);

		adapter = new ShortThreadListAdapter(getContext());
		adapter.setListDatas(items);
		setAdapter(adapter);
		applyTheme(AppConfig.getInstance().getLookFace());
	}

	private void clearItems() {
		if (items != null) {
			items.clear();
		}
	}

	/**
	 * 启动自动刷新
	 */
	private void startAutoRefresh() {
		// Precondition: a holder must be set. setHolder calls this method again once it is.
		if (holder == null) {
			return;
		}
		String code = "";
		if (holder != null && holder.getStockVo() != null) {
			code = holder.getStockVo().getCode();
		}
		// Only a container showing code SH000001, in any letter case, gets this list. For any
		// other stock nothing is requested, so the list stays empty.
		if (!"SH000001".equalsIgnoreCase(code)) {
			return;
		}
		Functions.log("MinShortThreadListView", "setAutoRefresh\t" + code);
		int flags = ShortThreadSettings.getInstance().computeFlags(false);
		PacketWriter writer = new PacketWriter(0xc85);
		writer.writeByte(3);
		writer.writeInt(-1);
		writer.writeShort(requestCount);
		writer.writeInt(flags);
		refreshRequest = new BatchRequest(writer);
		refreshRequest.setUrl("MinShortThreadListView 3205 or 2976----\u81ea\u52a8\u5305  mAutoRequest");
		// Registering the request first makes the RequestAdapter route its replies back to
		// handleResponse.
		requestAdapter.registRequestListener(refreshRequest);
		requestAdapter.setAutoRequestPeriod(refreshPeriod);
		requestAdapter.sendRequest(refreshRequest);
		// Keep polling automatically only before 15 o'clock
		if (Functions.getCurrentHour() < 15) {
			// At 14:30 the hour is 14, so the request keeps repeating every refreshPeriod. From
			// 15:00 on, it is sent just once by the line above.
			requestAdapter.setAutoRequest(refreshRequest);
		}
	}

	/**
	 * 取消自动刷新
	 */
	private void removeAutoRefresh() {
		requestAdapter.removeRequest(refreshRequest);
		requestAdapter.clearRequest();
	}

	/**
	 * 切换主题
	 * 
	 */
	protected void applyTheme(LookFace theme) {
		adapter.notifyDataSetChanged();
		// With a null theme the background, divider and header colour stay untouched.
		if (theme != null) {
			switch (theme) {
			case BLACK:
				setBackgroundColor(0xff11141a);
				setDivider(new ColorDrawable(0xff1d2029));
				setDividerHeight(1);
				headerView.setBackgroundColor(0xff1b2027);
				break;
			case WHITE:
				setBackgroundColor(0xffffffff);
				setDivider(new ColorDrawable(0xffe5e5e5));
				setDividerHeight(1);
				headerView.setBackgroundColor(0xfff0f0f0);
				break;
			}
		}
		// Only BLACK selects the black text colour, so WHITE and a null theme both give the footer
		// the white-theme colour.
		moreView.setTextColor(getResources().getColor(theme == LookFace.BLACK ? R.color.min_tab_txt_theme_black : R.color.min_tab_txt_theme_white));
	}

	public void onResume() {
		Functions.log("MinShortThreadListView","resume\t" + ((holder != null && holder.getStockVo() != null) ? holder.getStockVo().getCode() : ""));
		// Stopping first drops the old request from the adapter and empties the list. A new
		// request is then built from the holder's current stock, and finally the adapter's
		// periodic timer is restarted.
		stopRefresh();
		startAutoRefresh();
		requestAdapter.startAutoRequestPeriod();
	}


	public void onPause() {
		stopRefresh();
	}

	public void stopRefresh() {
		Functions.log("MinShortThreadListView", "stop\t" + ((holder != null && holder.getStockVo() != null) ? holder.getStockVo().getCode() : ""));
		requestAdapter.stop();
		removeAutoRefresh();
		// The list is emptied and the footer hidden, so a paused or restarted view never shows
		// stale rows before the next reply.
		items.clear();
		adapter.notifyDataSetChanged();
		moreView.setVisibility(View.GONE);
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		// Only a reply to the current refreshRequest object replaces the list. After onResume
		// builds a new request, a late reply to the old one matches neither branch and only
		// reaches the visibility update at the end.
		if (request == refreshRequest) {
			ResponsePacket pack = (ResponsePacket) response;
			if (pack == null) {
				return;
			}
			ResponsePacket.Payload payload = pack.getPayload();
			int protocol = payload.protocol;
			// Each protocol branch empties the list before decoding, so every reply fully replaces
			// it. The total and num header fields are read only to move the reader forward.
			if (protocol == 0xba1) {
				byte[] data = payload.data;
				items.clear();
				if (data != null && data.length != 0) {
					PacketReader reader = new PacketReader(data);
					try {
						int total = reader.readShort();
						int num = reader.readShort();
						int size = reader.readInt();
						for (int i = 0; i < size; i++) {
							ShortThreadVo item = new ShortThreadVo();
							item.decode2977(reader);
							// Inserting at 0 reverses the reply order: records A, B, C arrive, and
							// the list shows C, B, A.
							items.add(0, item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					reader.close();
				}
				adapter.refresh();
			} else if (protocol == 0xc85) {
				byte[] data = payload.data;
				items.clear();
				if (data != null && data.length != 0) {
					PacketReader reader = new PacketReader(data);
					try {
						// This reply type has one extra leading byte before the same short, short,
						// int header used in the first branch.
						int count = reader.readByte();
						int total = reader.readShort();
						int num = reader.readShort();
						int size = reader.readInt();
						for (int i = 0; i < size; i++) {
							ShortThreadVo item = new ShortThreadVo();
							item.decode3205(reader);
							items.add(0, item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					reader.close();
				}
				adapter.refresh();
			} else if (protocol == 0xba0) {
				byte[] data = payload.data;
				items.clear();
				if (data != null) {
					PacketReader reader = new PacketReader(data);
					try {
						// Fourteen leading ints, 56 bytes in total, are read and discarded before
						// the item header. Unlike the other branches, a zero-length array still
						// enters this block.
						int skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						int total = reader.readShort();
						int num = reader.readShort();
						int size = reader.readInt();
						for (int i = 0; i < size; i++) {
							ShortThreadVo item = new ShortThreadVo();
							item.decode2976(reader);
							item.code = stockCode;
							item.name = stockName;
							items.add(0, item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					reader.close();
				}
				adapter.refresh();
			}
		} else if (request == pollRequest) {
			ResponsePacket pack = (ResponsePacket) response;
			if (pack == null) {
				return;
			}
			ResponsePacket.Payload payload = pack.getPayload();
			int protocol = payload.protocol;
			if (protocol == 0xba1) {
				byte[] data = payload.data;
				if (data != null && data.length != 0) {
					PacketReader reader = new PacketReader(data);
					try {
						int total = reader.readShort();
						int num = reader.readShort();
						int size = reader.readInt();
						int index = items.size();
						for (int i = 0; i < size; i++) {
							ShortThreadVo item = new ShortThreadVo();
							item.decode2977(reader);
							items.add(index, item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					reader.close();
				}
				adapter.refresh();
			} else if (protocol == 0xc85) {
				byte[] data = payload.data;
				if (data != null && data.length != 0) {
					PacketReader reader = new PacketReader(data);
					try {
						int count = reader.readByte();
						int total = reader.readShort();
						int num = reader.readShort();
						int size = reader.readInt();
						int index = items.size();
						for (int i = 0; i < size; i++) {
							ShortThreadVo item = new ShortThreadVo();
							item.decode3205(reader);
							items.add(index, item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					reader.close();
				}
				adapter.refresh();
			} else if (protocol == 0xba0) {
				byte[] data = payload.data;
				if (data != null) {
					PacketReader reader = new PacketReader(data);
					try {
						int skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						skipped = reader.readInt();
						int total = reader.readShort();
						int num = reader.readShort();
						int size = reader.readInt();
						int index = items.size();
						for (int i = 0; i < size; i++) {
							ShortThreadVo item = new ShortThreadVo();
							item.decode2976(reader);
							item.code = stockCode;
							item.name = stockName;
							items.add(index, item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					reader.close();
				}
				adapter.refresh();
			}
		}
		// Runs for every non-null reply: the header and footer are shown only while the list holds
		// at least one item.
		moreView.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
		headerView.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * A timeout changes nothing; the list keeps its last content until the next reply.
	 */
	@Override
	public void handleTimeout(NetRequest request) {

	}

	/**
	 * A network error is also left without effect on the list or the footer.
	 */
	@Override
	public void netException(NetRequest request, Exception exception) {

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The hidden header still counts as a list position, so with one header row, position 1
		// maps to items[0]. The header and footer positions fall outside 0..size-1 and are ignored
		// here; the footer has its own click listener.
		int index = position - getHeaderViewsCount();
		if (index >= 0 && index < items.size()) {
			// The StockVo is built from the item's code and passed to the navigator both directly
			// and inside the bundle under stock_vo.
			StockVo stock = new StockVo("", items.get(index).code, 1, false);
			Bundle bundle = new Bundle();
			bundle.putParcelable("stock_vo", stock);
			StockNavigator.openStock(getContext(), stock, bundle);
		}
	}

	/**
	 * Setting the holder is what sends the first request, since the constructors ran while holder
	 * was null.
	 */
	public void setHolder(MinChartContainer holder) {
		this.holder = holder;
		startAutoRefresh();
	}
}
