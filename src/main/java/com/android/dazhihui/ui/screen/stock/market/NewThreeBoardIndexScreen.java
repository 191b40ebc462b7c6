/*
 * Builds a market screen for the new third board: a list whose header holds a row of function menu
 * items, a paged grid of index quotes and a board-type indicator strip, with the three tabs in
 * tabStr as rank lists below. refresh builds one batch holding a protocol 2990 rank packet per tab
 * plus one protocol 2955 index packet, registers it as the auto-repeating request and sends it.
 * handleResponse dispatches each payload by protocol: rank rows are mapped to MarketStockVo and
 * posted to uiHandler, while index rows are aligned with indexCodes and stored in stockListMap
 * under key tabStr.length for the grid adapters. Picking a board type in either indicator strip
 * clears the stored lists and refreshes with that type.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.ResponsePacket.Payload;
import com.android.dazhihui.ui.model.stock.IndexItem;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock3402Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.TopMenuItem;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.widget.CirclePageIndicator;
import com.android.dazhihui.ui.widget.CustomGridView;
import com.android.dazhihui.ui.widget.MarketIndexAutoScaleView;
import com.android.dazhihui.ui.widget.USHKIndicatorLayout;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.SanbanDataManager;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class NewThreeBoardIndexScreen extends MarketBaseScreen {
	/**
	 * Divider views from the header layout that changeLookFace recolours; all three stay null
	 * until initListView runs, which is why every use is null-checked.
	 */
	private View dividerView1;
	private View dividerView2;
	private View dividerView3;
	private FuncMenuAdapter funcMenuAdapter;
	/**
	 * The batch built by refresh, compared by identity in handleResponse, netException and
	 * handleTimeout. Its tag is a Boolean: refresh sets it true, and any reply, error or timeout
	 * sets it false. netException therefore toasts only for a failure that comes before the first
	 * answer after a refresh.
	 */
	private BatchRequest indexRequest;
	private ViewPager indexPager;
	/**
	 * One three-column grid per pager page, built once in initListView; the pager adds and removes
	 * these same instances rather than creating new ones.
	 */
	private List<CustomGridView> indexGrids;
	private CirclePageIndicator indexPagerIndicator;
	private CustomGridView headFuncGrid;
	private PagerAdapter indexPagerAdapter;
	/**
	 * One empty list per tab, filled on the first refresh; in this class it is only read as the
	 * marker of whether that first refresh has happened.
	 */
	private ArrayList<ArrayList<MarketStockVo>> marketLists = new ArrayList<ArrayList<MarketStockVo>>();
	/**
	 * Index codes sent in the protocol 2955 request, in grid order; parse2955Response aligns the
	 * server rows against this order.
	 */
	private Vector<String> indexCodes;

	/**
	 * Board-type names shown in both indicator strips; currentType starts at the first entry and
	 * is passed to RankListParams for every rank request.
	 */
	private String[] indicatorNames;
	private String currentType;
	private List<TopMenuItem> funcMenuItems;
	protected USHKIndicatorLayout topIndicator;
	protected USHKIndicatorLayout hiddenIndicator;
	/**
	 * Top of topIndicator within the list, read on every scroll; zero or less means the in-list
	 * strip has reached or passed the top edge.
	 */
	private int headerTop;
	/**
	 * Last scroll position and offset reported by either strip, replayed onto hiddenIndicator
	 * whenever it is shown so both strips show the same section.
	 */
	private int selectedPosition;
	private int selectedOffset;
	private View headerLayout;
	/** 本页的根：行情列表与钉在上方的板块类型条。 */
	private View contentView;

	/**
	 * Sets the fixed tabs, builds index_key_strings and indexCodes from SanbanDataManager, loads
	 * the function menu items and picks the indicator names.
	 */
	public NewThreeBoardIndexScreen() {
		this.indexGrids = new ArrayList<CustomGridView>();
		this.fragmentType = 14;
		this.tabStr = new String[] { "涨幅榜", "跌幅榜", "成交榜" };
		this.tab_key_strings = null;
		this.indexCodes = new Vector<String>();
		List<IndexItem> items = SanbanDataManager.getInstance().getXsbIndexItems();
		// With no items, index_key_strings has 3 entries and indexCodes has 2, which follows the
		// same one-longer rule as the other branch.
		if (items == null) {
			this.index_key_strings = new String[] { "三板做市", "三板成指", "更多" };
			this.indexCodes.add("SO899002");
			this.indexCodes.add("SO899001");

		} else {
			// One extra slot is reserved for the trailing "更多" cell. Names start as "--" and are
			// replaced by names from the server response. indexCodes gets one entry per item, so
			// index_key_strings is always one longer than indexCodes.
			this.index_key_strings = new String[items.size() + 1];
			for (int i = 0; i < items.size(); i++) {
				IndexItem c = items.get(i);
				this.index_key_strings[i] = "--";
				this.indexCodes.add(c.getIndexCode());
			}
			this.index_key_strings[items.size()] = "更多";
		}
		com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.my_collection);
		builder.showImageOnFail(R.drawable.my_collection);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.build();
		this.funcMenuItems = SanbanDataManager.getInstance().getXsbMenuItems();
		// With the exchange flag on, the strip has seven names and lacks 精选层 and 连续竞价交易; with it
		// off, it has nine.
		if (AppConfig.isSupportBjStockExchange()) {
			indicatorNames = new String[] { "挂牌公司", "创新层", "基础层", "做市交易", "集合竞价交易", "两网及退市", "优先股" };
		} else {
			indicatorNames = new String[] { "挂牌公司", "精选层", "创新层", "基础层", "连续竞价交易", "做市交易", "集合竞价交易", "两网及退市", "优先股" };
		}
		currentType = indicatorNames[0];
	}

	/** 列表头：功能格子、指数格子（三个一页）和板块类型条；板块类型条滚出顶部时钉在上方的那份显示。 */
	protected void initListView() {
		// Must run after contentView is set, because hiddenIndicator is looked up in contentView
		// further down; onCreateView keeps that order.
		this.headerLayout = LayoutInflater.from(getActivity()).inflate(R.layout.market_xinsanban_head_layout, null);
		this.listView.addHeaderView(headerLayout);
		this.dividerView1 = this.headerLayout.findViewById(R.id.div_view1);
		this.dividerView2 = this.headerLayout.findViewById(R.id.div_view2);
		this.dividerView3 = this.headerLayout.findViewById(R.id.div_view3);
		this.headFuncGrid = (CustomGridView) this.headerLayout.findViewById(R.id.headFuncGrid);
		this.indexPager = (ViewPager) this.headerLayout.findViewById(R.id.vp_index);
		this.indexPagerIndicator = (CirclePageIndicator) this.headerLayout.findViewById(R.id.cpi_index);
		this.headFuncGrid.setNotDrawDivider(true);
		// One column per menu item, so all function items sit in a single row.
		this.headFuncGrid.setNumColumns(this.funcMenuItems.size());
		this.funcMenuAdapter = new FuncMenuAdapter();
		this.headFuncGrid.setAdapter(this.funcMenuAdapter);
		// This is the ceiling of index_key_strings.length / 3, because each pager page is a three-column
		// grid. For example, 3 names give 1 page and 4 names give 2 pages. The same formula
		// appears in IndexPagerAdapter.getCount and isMoreItem and must stay in step with it.
		int pageCount = (this.index_key_strings.length + 2) / 3;
		this.indexGrids.clear();
		for (int i = 0; i < pageCount; ++i) {
			this.indexGrids.add(createIndexGrid(i));
		}
		this.indexPagerAdapter = new IndexPagerAdapter();
		this.indexPager.setAdapter(this.indexPagerAdapter);
		this.indexPagerIndicator.setViewPager(this.indexPager);
		if (pageCount == 0) {
			indexPager.setVisibility(View.GONE);
			indexPagerIndicator.setVisibility(View.GONE);
		} else if (pageCount == 1) {
			indexPager.setVisibility(View.VISIBLE);
			indexPagerIndicator.setVisibility(View.GONE);
		} else {
			indexPagerIndicator.setVisibility(View.VISIBLE);
			indexPager.setVisibility(View.VISIBLE);
		}
		// topIndicator scrolls with the list as a second header, while hiddenIndicator from
		// contentView is the pinned copy; the listeners below keep the two in step.
		this.topIndicator = new USHKIndicatorLayout(getActivity());
		topIndicator.setShowTitle(false);
		this.listView.addHeaderView(topIndicator);
		this.hiddenIndicator = (USHKIndicatorLayout) this.contentView.findViewById(R.id.hide_indicator);
		hiddenIndicator.setShowTitle(false);
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (topIndicator != null) {
					headerTop = topIndicator.getTop();
				}
				// Once the in-list strip's top reaches 0, for example after the header has been
				// scrolled away, the pinned strip is shown and moved to the same scroll position,
				// so the swap between the two is not visible.
				if (headerTop <= 0) {
					hiddenIndicator.setVisibility(View.VISIBLE);
					hiddenIndicator.scrollToPosition(selectedPosition, selectedOffset);
				} else {
					hiddenIndicator.setVisibility(View.GONE);
				}
			}
		});
		topIndicator.setChilds(indicatorNames);
		// Picking a type in the in-list strip reloads data for it and mirrors the selection onto
		// the pinned strip; scroll events are recorded and mirrored too. The listener on
		// hiddenIndicator does the same in reverse, so either strip can drive the other.
		topIndicator.setIndexInter(new USHKIndicatorLayout.IndexListener() {
			@Override
			public void onIndexSelected(String type) {
				setIndicatorType(type);
				hiddenIndicator.setSelected(indexOfIndicator(type));
			}

			@Override
			public void onIndexScrolled(int firstPos, int offset) {
				selectedPosition = firstPos;
				selectedOffset = offset;
				hiddenIndicator.scrollToPosition(firstPos, offset);
			}
		});
		hiddenIndicator.setChilds(indicatorNames);
		hiddenIndicator.setIndexInter(new USHKIndicatorLayout.IndexListener() {
			@Override
			public void onIndexSelected(String type) {
				topIndicator.setSelected(indexOfIndicator(type));
				setIndicatorType(type);
			}

			@Override
			public void onIndexScrolled(int firstPos, int offset) {
				selectedPosition = firstPos;
				selectedOffset = offset;
				topIndicator.scrollToPosition(firstPos, offset);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base list view is inserted at index 0 of contentView, ahead of the layout's own
		// children such as the pinned indicator; initListView needs contentView, so it runs only
		// after this inflation.
		View list = super.onCreateView(inflater, container, savedInstanceState);
		this.contentView = inflater.inflate(R.layout.market_xinsanban_layout, container, false);
		((ViewGroup) this.contentView).addView(list, 0);
		initListView();
		return this.contentView;
	}

	/** 涨幅榜、跌幅榜列涨跌幅，成交榜列成交额。 */
	@Override
	protected MarketListAdapter createListAdapter(int position) {
		// position is the tab index into tabStr, so 2 is 成交榜, and the other two tabs get the same
		// adapter setup.
		return new MarketHSListAdapter(null, position == 2 ? 6 : 0, getActivity(), this.itemClickListener, 0);
	}

	/**
	 * Builds the three-column grid for one pager page; its click handler maps a cell back to the
	 * shared index list.
	 */
	private CustomGridView createIndexGrid(int page) {
		CustomGridView gridView = new CustomGridView(getActivity());
		gridView.setNumColumns(3);
		gridView.setPadding(getResources().getDimensionPixelOffset(R.dimen.dip5), 0, 0, 0);
		gridView.setNotDrawDivider(true);
		final IndexGridAdapter adapter = new IndexGridAdapter(page);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The 更多 cell opens the full index list screen instead of a single stock.
				if (adapter.isMoreItem(position)) {
					Intent i = new Intent(getActivity(), MarketListScreenActivity.class);
					i.putExtra("market_vo", new MarketVo("新三板指数", false, false, 2315));
					startActivity(i);
				} else {
					// The index list lives in stockListMap under the key tabStr.length, the first
					// slot after the rank lists, so it never clashes with a rank list key. Its
					// positions follow index_key_strings across all pages.
					ArrayList<MarketStockVo> list = stockListMap.get(tabStr.length);
					// Clicks do nothing before any index list has been stored.
					if (list == null) {
						return;
					}
					// Cells map to list entries by page*3+position; for example, page 1 position 0
					// reads entry 3.
					MarketStockVo vo = list.get((adapter.page * 3) + position);
					StockVo stockVo = new StockVo(vo.getStockName(), vo.getStockCode(), vo.getType(), vo.isLoanable());
					Bundle bundle = new Bundle();
					bundle.putParcelable("stock_vo", stockVo);
					StockNavigator.openStock(getActivity(), stockVo, bundle);
				}
			}

		});
		return gridView;
	}

	/**
	 * Feeds funcMenuItems into headFuncGrid; each cell opens its item's call URL through
	 * StockNavigator.
	 */
	class FuncMenuAdapter extends BaseAdapter {
		/**
		 * Redraws the cells and swaps the grid's press selector for the theme; any other LookFace
		 * value only redraws.
		 */
		public void applyLookFace(LookFace lookFace) {
			notifyDataSetChanged();
			switch (lookFace) {
				case WHITE:
					if (headFuncGrid != null) {
						headFuncGrid.setSelector(R.drawable.theme_white_gridview_selected_bg);
					}
					break;
				case BLACK:
					if (headFuncGrid != null) {
						headFuncGrid.setSelector(R.drawable.theme_black_gridview_selected_bg);
					}
					break;
			}
		}

		@Override
		public int getCount() {
			return funcMenuItems.size();
		}

		@Override
		public Object getItem(int position) {
			return funcMenuItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FuncMenuHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.three_market_func_item, null);
				holder = new FuncMenuHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.show_iv);
				holder.text = (TextView) convertView.findViewById(R.id.show_tv);
				convertView.setTag(holder);
			} else {
				holder = (FuncMenuHolder) convertView.getTag();
			}
			final TopMenuItem menuItem = funcMenuItems.get(position);
			// Only these four flag ids set an icon.
			if (menuItem.getFlag_id().equals("xsbsg")) {
				holder.icon.setImageResource(R.drawable.three_sbfx);
			} else if (menuItem.getFlag_id().equals("xsbyy")) {
				holder.icon.setImageResource(R.drawable.three_sbyy);
			} else if (menuItem.getFlag_id().equals("xsbzf")) {
				holder.icon.setImageResource(R.drawable.three_zfgp);
			} else if (menuItem.getFlag_id().equals("xsbgp")) {
				holder.icon.setImageResource(R.drawable.three_xjgp);
			}
			holder.text.setText(menuItem.getMenuname());
			// A new listener is set on every bind, so a recycled view opens the URL of the item it
			// now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					StockNavigator.openUrl(menuItem.getCallurl(), getActivity(), null, null);
				}
			});
			return convertView;
		}

		class FuncMenuHolder {
			ImageView icon;
			TextView text;
		}

	}

	/**
	 * Adapter for one pager page of the index grid; page selects which run of three entries of
	 * index_key_strings and of the index list this grid shows.
	 */
	class IndexGridAdapter extends BaseAdapter {
		private int page;

		public IndexGridAdapter(int page) {
			this.page = page;
		}

		@Override
		public int getCount() {
			// For fragmentType 14 the cell count always comes from index_key_strings, so the "更多" cell exists
			// before any data arrives. For example, 4 names give 3 cells on page 0 and 1 cell on
			// page 1.
			ArrayList<MarketStockVo> list = stockListMap.get(tabStr.length);
			if (fragmentType == 14) {
				return Math.min((index_key_strings.length - (page * 3)), 3);
			} else {
				// In other fragment types the received list sets the count once it has rows, and
				// the names are used before that.
				if (list != null && list.size() > 0) {
					return Math.min((list.size() - (page * 3)), 3);
				}
				return Math.min((index_key_strings.length - (page * 3)), 3);
			}
		}

		@Override
		public Object getItem(int position) {
			ArrayList<MarketStockVo> list = stockListMap.get(tabStr.length);
			if (list != null && list.size() > 0) {
				return list.get(position);
			} else {
				return index_key_strings[position];
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * True only in fragmentType 14, on the last page, for the last name, which is the "更多" slot.
		 * For example, with 3 names, page 0 position 2 is the "更多" cell.
		 */
		private boolean isMoreItem(int position) {
			// Uses the same page-count formula as initListView. For example, with 4 names count is
			// 2, and only page 1 position 0 reaches index 3, the 更多 slot.
			int count = (index_key_strings.length + 2) / 3;
			if (fragmentType == 14 && page == count - 1 && ((page * 3) + position) == index_key_strings.length - 1) {
				return true;
			}
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IndexGridHolder holder = null;
			// The layout is chosen when the view is first inflated: a 更多 cell gets the arrow
			// layout and other cells the index layout, and the holder only fills the fields of
			// that layout.
			if (convertView == null) {
				holder = new IndexGridHolder();
				if (isMoreItem(position)) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.market_index_grid_item_ggt, null);
					holder.hktText = (TextView) convertView.findViewById(R.id.hkt_text);
					holder.hktRightImage = (ImageView) convertView.findViewById(R.id.hkt_right_image);
				} else {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.market_new_index_grid_item, null);
					holder.leftIndicator = convertView.findViewById(R.id.left_indicator);
					holder.indexView = (MarketIndexAutoScaleView) convertView.findViewById(R.id.index_view);
				}
				convertView.setTag(holder);
			} else {
				holder = (IndexGridHolder) convertView.getTag();
			}
			if (isMoreItem(position)) {
				// The 更多 cell's colours are fixed per theme: the white theme uses blue text and
				// its own arrow, and any other face uses light text.
				if (mLookFace == LookFace.WHITE) {
					holder.hktText.setTextColor(0xff3e6ac5);
					holder.hktRightImage.setImageResource(R.drawable.arrow_right_hk_w);
				} else {
					holder.hktText.setTextColor(0xffeef3f7);
					holder.hktRightImage.setImageResource(R.drawable.hk_queue_more);
				}
				holder.hktText.setText("更多");
			} else {
				// Each bind first resets the name to -- and the price colour to gray, so a cell
				// without data never keeps the values of a previous index.
				Resources resources = getActivity().getResources();
				holder.indexView.setNameColor(resources.getColor(mLookFace == LookFace.WHITE ? R.color.theme_white_market_list_item_stock_name
						: R.color.color_f7f8fd));
				holder.indexView.setName("--");
				holder.indexView.setPriceColor(Color.GRAY);

				ArrayList<MarketStockVo> list = stockListMap.get(tabStr.length);
				// The stored list is always at least as long as index_key_strings, because refresh
				// seeds one entry per code and parse2955Response pads to indexCodes before
				// updateIndexList adds one more, so every non-更多 cell has an entry.
				if (list != null && list.size() > 0) {
					MarketStockVo vo = list.get((page * 3) + position);
					holder.leftIndicator.setBackgroundResource(vo.getResForMarketIndexIndicator());
					holder.indexView.setData(vo.getStockName(), vo.getZx(), vo.getZd(), vo.getZf());
					holder.indexView.setPriceColor(vo.getColor());
				}

			}
			return convertView;
		}

		class IndexGridHolder {
			private MarketIndexAutoScaleView indexView;
			private ImageView hktRightImage;
			private TextView hktText;
			private View leftIndicator;
		}
	}

	/**
	 * Serves the prebuilt grids in indexGrids as pager pages.
	 */
	class IndexPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return (index_key_strings.length + 2) / 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager remove and re-instantiate every page on
			// notifyDataSetChanged, which re-runs the grid refresh and theme in instantiateItem.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			CustomGridView gridView = indexGrids.get(position);
			// The same grid instance is added back each time, so destroyItem has to remove it
			// first; the adapter refresh and theme call bring it up to date on re-entry.
			container.addView(gridView);
			((IndexGridAdapter) gridView.getAdapter()).notifyDataSetChanged();
			gridView.changeLookFace(com.android.dazhihui.AppConfig.getInstance().getLookFace());
			return gridView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(indexGrids.get(position));
		}

		@Override
		public void notifyDataSetChanged() {
			// Grid adapters are refreshed before the pager's own refresh, so cell data is current
			// when the pages are rebuilt.
			for (int i = 0; i < indexGrids.size(); i++) {
				((IndexGridAdapter) indexGrids.get(i).getAdapter()).notifyDataSetChanged();
			}
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the position of type in indicatorNames, or 0 for an unknown name, so the first entry
	 * is selected.
	 */
	private int indexOfIndicator(String type) {
		for (int i = 0; i < indicatorNames.length; i++) {
			if (indicatorNames[i].equals(type)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Stores the type on both strips, then clears stockListMap, including the index list under key
	 * tabStr.length, and puts back an empty list per tab before refresh re-requests with
	 * currentType. refresh seeds the index list only on its first run, so the index cells show --
	 * until the next protocol 2955 reply arrives.
	 */
	public void setIndicatorType(String type) {
		currentType = type;
		hiddenIndicator.setType(type);
		topIndicator.setType(type);
		if (stockListMap != null) {
			stockListMap.clear();
		}
		for (int i = 0; stockListMap != null && i < tabStr.length; i++) {
			stockListMap.put(i, new ArrayList<MarketStockVo>());
		}
		refresh();
	}

	@Override
	public void onMoreClicked(int rankIndex) {
		Bundle bundle = new Bundle();
		RankListParams params = new RankListParams(currentType, tabStr[rankIndex]);
		bundle.putParcelable("market_vo", new MarketVo(Functions.getMarketName(params.rankMode), params.rankMode == 124 || params.rankMode == 125, false,
				params.rankMode));
		bundle.putInt("sequenceID", params.sortOrder);
		bundle.putByte("SortType", params.flag);
		Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The router pair is signalled only while this page is the one the user sees; onResume
		// sends 1 with the same check, and show and beforeHidden send the same values.
		if (getUserVisibleHint() == true && isHidden() == false && isMarketPageShown() == true) {
			DzhApplication.getInstance().notifyRouterPair(3006, 2);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint() == true && isHidden() == false && isMarketPageShown() == true) {
			DzhApplication.getInstance().notifyRouterPair(3006, 1);
		}
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		// The tag goes false on any reply to indexRequest, even an empty one, so a later network
		// exception no longer toasts.
		if (request == indexRequest) {
			request.setTag(false);
		}
		ResponsePacket packet = (ResponsePacket) response;
		if (packet == null) {
			return;
		}
		Payload payload = packet.getPayload();
		if (payload == null || payload.data == null || payload.data.length == 0) {
			return;
		}
		try {
			// A batch reply arrives payload by payload; each is parsed by its protocol, and
			// onRefreshFinished runs even when parsing throws.
			if (payload.protocol == 2955) {
				parse2955Response(payload);
			}
			if (payload.protocol == 2990) {
				parse2990Response(payload);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			onRefreshFinished();
		}
	}

	/**
	 * Writes one protocol 2990 rank request with its fields in this order, including a short 0
	 * between the flag and the page size; the tag is a readable label of board, rank and the
	 * numeric values.
	 */
	private PacketWriter buildRequest(RankListParams params) {
		PacketWriter request = new PacketWriter(2990);
		request.writeShort(params.rankMode);
		request.writeInt(params.boardCode);
		request.writeChar(params.sortOrder);
		request.writeByte(params.flag);
		request.writeShort(0);
		request.writeShort(params.pageSize);
		request.setTag(String.format(Locale.CHINESE,
				"市场-新三板-%s-%s,requestId:%d,requestType:%d,sortId:%d,sortType:%d,count:%d", params.boardName, params.rankName,
				params.rankMode, params.boardCode, params.sortOrder, params.flag, params.pageSize));
		return request;
	}

	/**
	 * Packets 0 to tabStr.length-1 are the rank tabs in tabStr order and the last one is the index
	 * request, so three tabs give four packets.
	 */
	private BatchRequest buildBatchRequest() {
		int stockrequest = tabStr.length;
		PacketWriter[] packets = new PacketWriter[stockrequest + 1];
		for (int i = 0; i < stockrequest; i++) {
			packets[i] = buildRequest(new RankListParams(currentType, tabStr[i]));
		}
		packets[stockrequest] = requestIndex();
		return new BatchRequest(packets);
	}

	/**
	 * The first two shorts written here, 107 and 0, are the values parse2955Response requires in
	 * the reply header before it reads any rows.
	 */
	private PacketWriter requestIndex() {
		PacketWriter request = new PacketWriter(2955);
		request.writeShort(107);
		request.writeShort(0);
		request.writeStringVector(this.indexCodes);
		request.setTag("市场-新三板-指数-" + this.indexCodes);
		return request;
	}

	/**
	 * Reads a header of four shorts: the first two must be 107 and 0, the third is skipped and the
	 * fourth is the row count. Any other header leaves the stored index list unchanged.
	 */
	private void parse2955Response(Payload payload) {
		PacketReader reader = new PacketReader(payload.data);
		try {
			int protocol = reader.readShort();
			int requestType = reader.readShort();
			reader.readShort();
			int length = reader.readShort();
			ArrayList<MarketStockVo> list = new ArrayList<MarketStockVo>();// 解析出列表数据
			if (protocol == 107) {
				if (requestType == 0) {
					for (int i = 0; i < length; ++i) {
						list.add(readStockVo(reader));
					}
					int size = this.indexCodes.size();
					int retSize = list.size();
					// When the server returns fewer rows than requested codes, a placeholder named
					// from index_key_strings is inserted at each position whose code does not match. This
					// keeps the list aligned with indexCodes, so grid positions still map to the
					// right index. The filling only runs when rows are missing.
					if (retSize < size) {
						// For example, with codes A, B, C and rows A, C, position 1 holds C rather
						// than B, so a placeholder for B is inserted and the list becomes A, B, C.
						for (int i = 0; i < size; i++) {
							String code = this.indexCodes.get(i);
							if (!(list.size() > i && code.equals(list.get(i).getStockCode()))) {
								list.add(i, new MarketStockVo(this.index_key_strings[i], code, 0));
							}
						}
					}
					// updateIndexList appends a trailing entry, so the list size matches
					// index_key_strings.length.
					updateIndexList(list);
				}
			}
		} catch (Exception e) {
			// A read failure is printed and the stored list is kept; the reader is closed either
			// way.
			e.printStackTrace();
		}
		reader.close();
	}

	/**
	 * 指数列表数据处理
	 */
	private void updateIndexList(ArrayList<MarketStockVo> list) {
		// This empty entry occupies the "更多" position, so indexes into the list line up with
		// index_key_strings.
		list.add(new MarketStockVo());
		// Replaces the index list and refreshes each page's adapter directly, without going
		// through the pager adapter.
		stockListMap.put(tabStr.length, list);
		for (CustomGridView iGrid : indexGrids) {
			IndexGridAdapter adapter = (IndexGridAdapter) iGrid.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	private void parse2990Response(Payload payload) {
		ArrayList<MarketStockVo> list = new ArrayList<MarketStockVo>();// 解析出列表数据
		PacketReader reader = new PacketReader(payload.data);
		// The header holds the rank mode, an int request type, a skipped short and the row count;
		// at most 10 rows are decoded even when the count is larger.
		int rankMode = reader.readShort();
		int requestType = reader.readInt();
		reader.readShort();
		int length = reader.readShort();
		// One Stock3402Vo is reused as the decode target for every row, while each row gets a
		// fresh MarketStockVo to fill.
		Stock3402Vo stock2990Vo = new Stock3402Vo();
		for (int i = 0; i < length && i < 10; ++i) {
			MarketStockVo stockVo = new MarketStockVo();
			stock2990Vo.decode(reader, rankMode, requestType);
			fillStockVo(stock2990Vo, stockVo);
			list.add(stockVo);
		}
		reader.close();
		// RankListParams.classify turns the rank mode and the full row count into the message code
		// posted to uiHandler.
		sendListMessage(RankListParams.classify(rankMode, length), list);
	}

	/**
	 * Copies the decoded fields into the row and builds the display strings and colours for the
	 * rate, net amount and turnover columns.
	 */
	private void fillStockVo(Stock3402Vo stock2990Vo, MarketStockVo stockVo) {
		stockVo.setStockCode(stock2990Vo.code);
		stockVo.checkIsSelfStock();
		stockVo.setStockName(stock2990Vo.name);
		stockVo.setDecl(stock2990Vo.decLen);
		stockVo.setZs(stock2990Vo.zshou);
		stockVo.setZxData(stock2990Vo.zx);
		stockVo.setCje(stock2990Vo.cje);
		stockVo.setType(stock2990Vo.type);
		stockVo.ggss = stock2990Vo.ggsm;
		stockVo.setLb(stock2990Vo.lb);
		stockVo.isKStock = stock2990Vo.isKStock;
		stockVo.gdr = stock2990Vo.gdr;
		stockVo.isCDR = stock2990Vo.isCDR;
		String zsu = QuoteFormatter.formatRateString(stock2990Vo.zsu, QuoteFormatter.formatPlainNumber(stock2990Vo.zx, stock2990Vo.decLen));
		// A rate that formats to -- is kept as is; otherwise % is appended and + is prefixed
		// unless the text already has a minus, so 1.23 becomes +1.23% and -0.50 becomes -0.50%.
		if (zsu.trim().equals("--")) {
			stockVo.setFiveZf(zsu);
		} else {
			if (zsu.contains("-")) {
				stockVo.setFiveZf(zsu + "%");
			} else {
				stockVo.setFiveZf("+" + zsu + "%");
			}
		}
		stockVo.setLoanable(stock2990Vo.isLoanable);
		// The two arguments differ by exactly zsu; for example, zsu 150 compares 10150 with 10000.
		stockVo.setFiveColor(QuoteFormatter.diffColor(stock2990Vo.zsu + 10000, 10000));
		// The net amount is inflow minus outflow, truncated to long; for example, 300 in and 500
		// out gives -200 before formatting. + is prefixed when the formatted text has no minus.
		String cje = Functions.formatAmount((long) (stock2990Vo.drzjlr - stock2990Vo.drzjlc));
		if (!cje.contains("-")) {
			cje = "+" + cje;
		}
		stockVo.setJe(cje);
		stockVo.setJeColor(QuoteFormatter.signColorInt(stock2990Vo.drzjlr - stock2990Vo.drzjlc));
		String hsl = QuoteFormatter.formatRateOrDash(stock2990Vo.hs);
		if (hsl.trim().equals("--")) {
			stockVo.setHsl(hsl);
		} else {
			stockVo.setHsl(hsl + "%");
		}
		// The turnover colour follows the global look face at parse time, so rows parsed before a
		// theme change keep the old colour until the next reply.
		if (com.android.dazhihui.AppConfig.getInstance().getLookFace() == LookFace.WHITE) {
			stockVo.setHslColor(0xff666666);
		} else {
			stockVo.setHslColor(0xffa9b4c0);
		}
	}

	@Override
	public void netException(NetRequest request, Exception exception) {
		// Exceptions on any other request are ignored here; for indexRequest a toast appears only
		// while the tag is still true.
		if (request == indexRequest) {
			if (request.getTag() == Boolean.TRUE) {
				showToastById(R.string.request_data_exception);
			}
			request.setTag(false);
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
		// A timeout clears the tag, so a network exception that follows does not toast.
		if (request == indexRequest) {
			request.getTag();
			request.setTag(false);
		}
	}

	@Override
	public void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		// Nothing is restyled when the face is null or the activity is gone; views that have not
		// been created yet are skipped by the null checks below.
		if (lookFace == null || getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (this.funcMenuAdapter != null) {
			this.funcMenuAdapter.applyLookFace(lookFace);
		}
		// Only each index grid's press selector changes here; cell colours are applied when the
		// grids are next bound.
		for (CustomGridView gridView : this.indexGrids) {
			switch (lookFace) {
				case BLACK:
					gridView.setSelector(R.drawable.theme_black_gridview_selected_bg);
					break;
				case WHITE:
					gridView.setSelector(R.drawable.theme_white_gridview_selected_bg);
					break;
			}
		}
		if (this.hiddenIndicator != null) {
			this.hiddenIndicator.setTheme(lookFace);
		}
		if (this.topIndicator != null) {
			this.topIndicator.setTheme(lookFace);
		}
		switch (lookFace) {
			case BLACK:
				if (this.countLayout != null) {
					this.countLayout.setBackgroundResource(R.drawable.market_hs_footer_bg_black);
				}
				if (this.dividerView1 != null) {
					this.dividerView1.setBackgroundResource(R.color.back_color);
				}
				if (this.dividerView2 != null) {
					this.dividerView2.setBackgroundResource(R.color.back_color);
				}
				if (this.dividerView3 != null) {
					this.dividerView3.setBackgroundResource(R.color.back_color);
				}
				break;
			case WHITE:
				if (this.countLayout != null) {
					this.countLayout.setBackgroundResource(R.drawable.market_hs_footer_bg_white);
				}
				if (this.dividerView1 != null) {
					this.dividerView1.setBackgroundResource(R.color.color_dddd);
				}
				if (this.dividerView2 != null) {
					this.dividerView2.setBackgroundResource(R.color.color_dddd);
				}
				if (this.dividerView3 != null) {
					this.dividerView3.setBackgroundResource(R.color.color_dddd);
				}
				break;
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// marketLists is empty only on the first refresh. Rank slots are created then, and the
		// index grid is seeded with placeholders from index_key_strings and indexCodes so it renders
		// before the first response.
		if (marketLists.size() == 0) {
			for (int i = 0; i < tabStr.length; i++) {
				ArrayList<MarketStockVo> list = new ArrayList<MarketStockVo>();
				marketLists.add(list);
			}
			if (indexCodes != null && indexCodes.size() > 0) {
				ArrayList<MarketStockVo> indeList = new ArrayList<MarketStockVo>();
				for (int i = 0; i < indexCodes.size(); i++) {
					indeList.add(new MarketStockVo(index_key_strings[i], indexCodes.get(i), 0));
				}
				updateIndexList(indeList);
			}
		}
		int req_second = ConfigManager.getInstance().getRefreshSeconds();
		// A refresh period of 0 falls back to 5 seconds, giving an auto-request period of 5000 ms.
		if (req_second == 0) {
			req_second = 5;
		}
		setAutoRequestPeriod(req_second * 1000);
		// A new batch is built on every refresh, so it carries the current currentType; its tag
		// starts true, so a failure before the first reply shows a toast.
		indexRequest = buildBatchRequest();
		indexRequest.setUrl("新三板----自动包  NioRequest");
		indexRequest.setTag(true);
		registRequestListener(indexRequest);
		setAutoRequest(indexRequest);
		sendRequest(indexRequest);
		reloadRequest();
		afterRefresh();
	}

	@Override
	public void show() {
		// Every show triggers a refresh, which builds and sends a new batch.
		super.show();
		refresh();
		if (isResumed()) {
			DzhApplication.getInstance().notifyRouterPair(3006, 1);
		}
	}

	@Override
	public void beforeHidden() {
		super.beforeHidden();
		if (isResumed()) {
			DzhApplication.getInstance().notifyRouterPair(3006, 2);
		}
	}

	private void sendListMessage(int requestType, ArrayList<MarketStockVo> list) {
		// Rows are handed to uiHandler rather than applied here, so the list update runs on the
		// handler's thread.
		Message message = uiHandler.obtainMessage(requestType, list);
		uiHandler.sendMessage(message);
	}

	/**
	 * Reads one index row in wire order: code, name, a byte for decl, a byte for type, then six
	 * ints of which the 2nd, 4th and 5th are read and discarded. Index rows are never marked
	 * loanable.
	 */
	private MarketStockVo readStockVo(PacketReader reader) {
		MarketStockVo stockVo = new MarketStockVo();
		String code = reader.readString();
		String name = reader.readString();
		stockVo.setStockCode(code);
		stockVo.setStockName(name);
		stockVo.setDecl(reader.readByte());
		stockVo.setType(reader.readByte());
		stockVo.setZs(reader.readInt());
		// skipped field
		reader.readInt();
		stockVo.setZxData(reader.readInt());
		// skipped fields
		reader.readInt();
		reader.readInt();
		stockVo.setCje(reader.readInt());
		stockVo.setLoanable(false);
		return stockVo;
	}

}
