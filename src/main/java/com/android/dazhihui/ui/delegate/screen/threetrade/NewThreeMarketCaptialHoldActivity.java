/*
 * Shows a trade account's capital per currency in a three-page swipe view, and its holdings either
 * as a sortable table or as a card list. init lays out the views, then requestCapital starts a
 * chain. The first successful capital response after init or refreshData also calls
 * requestHoldings. The holdings response fills both the list adapter and the table rows. Tapping a
 * row opens buy, sell, quote or detail actions, and each of them builds a Bundle and starts
 * another screen or shows a popup. The capitalRequest and holdRequest fields let handleResponse
 * tell the two replies apart by object identity.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.t.b.listener.ActionListener;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.QuoteLoader;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.UpdateInfo;
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;

/**
 * The activity is its own header listener: the header reports taps through OnChildClick with an
 * Integer view tag, and createTitleObj fills in the title config.
 */
public class NewThreeMarketCaptialHoldActivity extends DelegateBaseActivity
		implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
	private ViewFlow viewFlow;
	private CircleFlowIndicator indicator;
	/**
	 * Supplies exactly three pages, and the pager reads the three currency records from this
	 * activity when it binds them.
	 */
	private NewThreeMarketCaptialHoldActivity.CapitalAdapter capitalAdapter;
	/**
	 * Visible only when the view mode is not ORIGINAL; its rows are rebuilt from each successful
	 * holdings response.
	 */
	private TableLayoutGroup holdTable;
	/**
	 * Replaced on every send, so a reply to an earlier capital request no longer matches in
	 * handleResponse.
	 */
	private TradeRequest capitalRequest;
	private TradeRequest holdRequest = null;
	/**
	 * Filled in handleResponse, where UpdateInfo's setters serve as plain slots: getCode holds
	 * field 1087, getName 1065, getUrl 1064 (the value coloured as profit), getVersion 1078 and
	 * getPath 1079. They stay null until a capital response has at least one row.
	 */
	private UpdateInfo rmbCapital;
	private UpdateInfo usdCapital;
	private UpdateInfo hkdCapital;
	private int holdCount;
	/**
	 * headerNames and fieldIds are parallel: column i has label headerNames[i] and reads field
	 * fieldIds[i], so both must keep the same length.
	 */
	private String[] headerNames;
	private String[] fieldIds;
	private ImageView flagImage;
	private TextView currencyText;
	private TextView updateTimeText;
	private DzhHeader header;
	private PopupWindow quickEntrustPopup;
	/**
	 * Amount the table was scrolled to make room for a popup under the last row; the dismiss
	 * listener scrolls it back and resets it to 0.
	 */
	public int popupScrollOffset;
	private DzhRefreshListView refreshList;
	private QueryListAdapter entrustAdapter;
	private ListView listView;
	private ViewMode viewMode;
	/**
	 * detailPopup and detailValueViews are built on the first detail request, with one row per
	 * column, and reused afterwards.
	 */
	SelfPopwindow detailPopup;
	CustomTextView[] detailValueViews;
	/**
	 * Created lazily by openStockDetail and shared by every later lookup.
	 */
	QuoteLoader quoteLoader;
	private int groupCount;
	/**
	 * Index of the column whose field is 1065, or -1 when no column reads it; set while building
	 * holdings rows and read by holdingComparator.
	 */
	private int sortColumn;
	/**
	 * When true, the next successful capital response also requests holdings; refreshData sets it
	 * back to true.
	 */
	private boolean initialLoad = true;
	/**
	 * Set when the transfer button is tapped; onResume then refreshes once and clears it.
	 */
	private boolean returningFromTransfer = false;
	// Sorts rows by the sort column, largest value first.
	public Comparator<TableLayoutGroup.TableRow2> holdingComparator = new Comparator<TableLayoutGroup.TableRow2>() {
		@Override
		public int compare(TableLayoutGroup.TableRow2 first, TableLayoutGroup.TableRow2 second) {
			// Example: cells "120.5" and "80" give Double.compare(80, 120.5) = -1, so the 120.5
			// row comes first.
			String[] firstValues = first.data;
			if (firstValues != null && firstValues.length >= NewThreeMarketCaptialHoldActivity.this.sortColumn) {
				String[] secondValues = second.data;
				if (secondValues != null && secondValues.length >= NewThreeMarketCaptialHoldActivity.this.sortColumn) {
					// Cells are read through DataUtils.parseDoubleSafe, so a "--" cell counts as 0.
					return Double.compare(DataUtils.parseDoubleSafe(second.data[NewThreeMarketCaptialHoldActivity.this.sortColumn]),
							DataUtils.parseDoubleSafe(first.data[NewThreeMarketCaptialHoldActivity.this.sortColumn]));
				}
				// The first row has usable data and the second does not, so 1 places the row
				// without data ahead.
				return 1;
			}
			// The first row lacks usable data, so -1 places it ahead of the other row.
			return -1;
		}
	};

	static {
		// Comparator on the second element, largest first; it is created but never kept.
		new Comparator<String[]>() {
			@Override
			public int compare(String[] first, String[] second) {
				if (first != null && first.length >= 2) {
					if (second != null && second.length >= 2) {
						return (int) (Double.valueOf(second[1]) - Double.valueOf(first[1]));
					}
					return 1;
				}
				return -1;
			}
		};
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		this.setContentView(R.layout.three_market_chicang);
		this.header = (DzhHeader) this.findViewById(R.id.addTitle);
		this.header.setup(this, this);
		this.viewFlow = (ViewFlow) this.findViewById(R.id.xc_viewpage);
		this.indicator = (CircleFlowIndicator) this.findViewById(R.id.xc_indic_viewpage);
		this.flagImage = (ImageView) this.findViewById(R.id.moneyPicture);
		this.currencyText = (TextView) this.findViewById(R.id.moneyText);
		this.flagImage.setBackgroundResource(R.drawable.c_china);
		this.currencyText.setText("人民币账户");
		this.holdTable = (TableLayoutGroup) this.findViewById(R.id.ll_old_table);
		this.refreshList = (DzhRefreshListView) this.findViewById(R.id.cardlist_listview);
		this.updateTimeText = (TextView) this.findViewById(R.id.tv_updateTime);
		// Element 0 of the lookup holds the header labels and element 1 the matching field ids.
		String[][] codeLists = StockRequestFields.lookupCodeLists("22033");
		this.headerNames = codeLists[0];
		this.fieldIds = codeLists[1];
		// With no column configuration, a single empty column keeps both arrays the same length
		// and not null.
		if (this.headerNames == null || this.fieldIds == null) {
			this.headerNames = new String[]{""};
			this.fieldIds = new String[]{""};
		} else {
			this.mergeColumns();
		}
		this.holdTable.setHeaderColumn(this.headerNames);
		this.holdTable.setPullDownLoading(false);
		this.holdTable.setLoadingDown(false);
		this.holdTable.setColumnClickable(null);
		this.holdTable.setContinuousLoading(true);
		this.holdTable.setHeaderBackgroundColor(this.getResources().getColor(R.color.white));
		this.holdTable.setDrawHeaderSeparateLine(false);
		this.holdTable.setHeaderTextColor(this.getResources().getColor(R.color.gray));
		this.holdTable.setHeaderFontSize(this.getResources().getDimension(R.dimen.font_smaller));
		this.holdTable.setHeaderHeight((int) this.getResources().getDimension(R.dimen.dip30));
		this.holdTable.setLeftPadding(25);
		this.holdTable.setHeaderDivideDrawable(this.getResources().getDrawable(R.drawable.list_trade_division));
		this.holdTable.setListDivideDrawable(this.getResources().getDrawable(R.drawable.list_trade_division));
		this.holdTable.setRowHighLightBackgroudDrawable(
				this.getResources().getDrawable(R.drawable.highlight_pressed_trade));
		this.holdTable.setStockNameColor(this.getResources().getColor(R.color.list_header_text_color));
		this.holdTable.setFirstColumnColorDifferent(true);
		this.holdTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
			@Override
			public void onTableRowClick(TableLayoutGroup.TableRow2 row, int position) {
				// Only a position inside the current data model opens the popup.
				if (position >= 0 && position < holdTable.getDataModel().size()) {
					String[] data = row.data;
					String code = row.code;
					String account = row.account;
					String name = row.name;
					String market = row.market;
					// The argument order of showQuickEntrustPopup is code, name, account,
					// position, market.
					showQuickEntrustPopup(code, name, account, position, market);
				}
			}

			@Override
			public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int columnIndex, int position) {
			}

			@Override
			public void onTableHeaderClick(int columnIndex) {
			}

			@Override
			public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
			}
		});
		this.setupHoldList();
		this.viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
		// Shows either the table or the card list, according to the stored mode.
		this.applyViewMode(this.viewMode);
		// The currency records are still null here, so every page shows "--" until the first
		// capital response arrives.
		this.capitalAdapter = this.new CapitalAdapter(this);
		this.viewFlow.setAdapter(this.capitalAdapter);
		this.viewFlow.setFlowIndicator(this.indicator);
		// Page indexes 0, 1 and 2 match the record order that CapitalAdapter.getView uses, so the
		// flag and label follow the visible page.
		this.viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int position) {
				if (position == 0) {
					flagImage.setBackgroundResource(R.drawable.c_china);
					currencyText.setText("人民币账户");
				} else if (position == 1) {
					flagImage.setBackgroundResource(R.drawable.us);
					currencyText.setText("美元账户");
				} else if (position == 2) {
					flagImage.setBackgroundResource(R.drawable.c_hk);
					currencyText.setText("港币账户");
				}

			}
		});
		// Only capital is requested here; holdings follow from its response because initialLoad
		// starts as true.
		this.requestCapital(true);
	}

	private void setupHoldList() {
		// Pulling from the end reloads holdings only, not capital.
		this.refreshList.setScrollingWhileRefreshingEnabled(true);
		this.refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		this.refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				requestHoldings(true);
			}
		});
		this.listView = (ListView) this.refreshList.getRefreshableView();
		this.entrustAdapter = new QueryListAdapter(this);
		this.entrustAdapter.setColorEnabled(true);
		this.entrustAdapter.setHighlightEnabled(true);
		// Field 1064 is also the field the table uses to colour its rows.
		this.entrustAdapter.setExtraKey("1064");
		this.entrustAdapter.setColumns(this.headerNames, this.fieldIds);
		this.entrustAdapter.setQueryType(1);
		// Actions from a card's buttons read the row's own fields: 1036 as code, 1019 as account,
		// 1021 as market and 1037 as name; a missing value becomes the result of
		// Functions.nonNull.
		ActionListener detailActionListener = new ActionListener() {
			@Override
			public void onItemEvent(DataRow dataRow, int clicktarget) {
				Bundle bundle = new Bundle();
				DataRow test;
				String code;
				String account;
				if (clicktarget == R.id.tv_buy) {
					test = (DataRow) dataRow;
					Hashtable<String, String> table = test.getData();
					code = Functions.nonNull((String) table.get("1036"));
					Functions.nonNull((String) table.get("1021"));
					account = Functions.nonNull((String) table.get("1019"));
					openBuyScreen(bundle, code, account);
				} else if (clicktarget == R.id.tv_sell) {
					test = (DataRow) dataRow;
					Hashtable<String, String> table = test.getData();
					code = Functions.nonNull((String) table.get("1036"));
					Functions.nonNull((String) table.get("1021"));
					account = Functions.nonNull((String) table.get("1019"));
					openSellScreen(bundle, code, account);
				} else if (clicktarget == R.id.tv_hq) {
					test = (DataRow) dataRow;
					Hashtable<String, String> table = test.getData();
					code = Functions.nonNull((String) table.get("1036"));
					String name = Functions.nonNull((String) table.get("1037"));
					String market = Functions.nonNull((String) table.get("1021"));
					openStockDetail(market, code, name);
				} else if (clicktarget == R.id.tv_detail) {
					test = (DataRow) dataRow;
					showStockDetailPopup(test);
				}

			}

			@Override
			public void onViewEvent(View buttonView, DataRow dataRow) {
			}
		};
		// Binds the four action ids inside each card's layout to detailActionListener.
		this.entrustAdapter.setDetailListener(R.layout.trade_quick_entrust_layout_new, detailActionListener,
				new int[]{R.id.tv_buy, R.id.tv_sell, R.id.tv_hq, R.id.tv_detail});
		this.listView.setAdapter(this.entrustAdapter);
	}

	// Drops the code and name columns and puts a single name column first.
	private void mergeColumns() {
		if (this.headerNames != null && this.fieldIds != null) {
			int col1 = -1;
			int col2 = -1;

			// If a field id appears more than once, the last index wins.
			for (int i = 0; i < this.fieldIds.length; ++i) {
				if (this.fieldIds[i].equals("1036")) {
					col1 = i;
				}

				if (this.fieldIds[i].equals("1037")) {
					col2 = i;
				}
			}

			// Both columns must be present; otherwise the arrays are left unchanged.
			if (col2 != -1 && col1 != -1) {
				ArrayList list1 = new ArrayList();
				String[] source = this.headerNames;
				int length = source.length;

				int j;
				for (j = 0; j < length; ++j) {
					String headerName = source[j];
					list1.add(headerName);
				}

				ArrayList list2 = new ArrayList();
				source = this.fieldIds;
				length = source.length;

				for (j = 0; j < length; ++j) {
					String ids = source[j];
					list2.add(ids);
				}

				// The higher index is removed first so the lower index still points at its
				// element; removing the lower one first would shift the other column down by one.
				// Example: col1=0 and col2=1 removes index 1, then index 0.
				if (col2 > col1) {
					list1.remove(col2);
					list2.remove(col2);
					list1.remove(col1);
					list2.remove(col1);
				} else {
					list1.remove(col1);
					list2.remove(col1);
					list1.remove(col2);
					list2.remove(col2);
				}

				// Example: fields [1036, 1037, 1065, 1064] become [1037, 1065, 1064], with the new
				// label at index 0.
				list1.add(0, "名称");
				list2.add(0, "1037");
				this.headerNames = (String[]) list1.toArray(new String[list1.size()]);
				this.fieldIds = (String[]) list2.toArray(new String[list2.size()]);
			}

		}
	}

	@Override
	public boolean OnChildClick(View v) {
		// The tapped view must carry an Integer tag, or the cast fails.
		int tag = ((Integer) v.getTag()).intValue();
		switch (tag) {
		case 0:
			this.finish();
			break;
		case 1:
		default:
			break;
		case 2:
			// Storing 1 minus the current value flips between modes 0 and 1; the mode is then read
			// back from AppConfig and not computed locally.
			com.android.dazhihui.AppConfig.getInstance().setViewMode(1 - this.viewMode.getValue());
			this.viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
			if (this.viewMode == ViewMode.ORIGINAL) {
				// The icon choice per mode matches the one in createTitleObj.
				this.header.setMoreImage(this.getResources().getDrawable(R.drawable.card));
			} else {
				this.header.setMoreImage(this.getResources().getDrawable(R.drawable.list));
			}

			this.applyViewMode(this.viewMode);
			break;
		case 3:
			this.refreshData(true);
		}

		return true;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		this.header.refreshLookFace();
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		String title = this.getResources().getString(R.string.ThreeTradeMenu_CCCX);
		if (AppConfig.isSupportListSwitch()) {
			config.style = 10280;
			this.viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
			if (this.viewMode == ViewMode.ORIGINAL) {
				config.moreImage = this.getResources().getDrawable(R.drawable.card);
			} else {
				config.moreImage = this.getResources().getDrawable(R.drawable.list);
			}
		} else {
			config.style = 8232;
		}

		config.rightImage = this.getResources().getDrawable(R.drawable.icon_refresh);
		config.title = title;
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader title) {
		this.header = title;
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		if (request == this.capitalRequest) {
			CryptoPacket netPacket = ((TradeResponse2) response).getTradePack();
			if (CryptoPacket.checkConnected(netPacket, this)) {
				// Holdings are chained only once per load, and the flag is cleared even when the
				// packet then reports an error.
				if (this.initialLoad) {
					this.requestHoldings(true);
				}

				this.initialLoad = false;
				TradePacket packet = TradePacket.parse(netPacket.getPayload());
				if (!packet.isOk()) {
					Toast toast = Toast.makeText(this, packet.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(17, 0, 0);
					toast.show();
				} else {
					// When the packet has no rows, the earlier currency records are kept, not
					// reset.
					this.groupCount = packet.getRowCount();
					if (this.groupCount > 0) {
						this.rmbCapital = new UpdateInfo();
						this.usdCapital = new UpdateInfo();
						this.hkdCapital = new UpdateInfo();
						boolean ySet = false;
						boolean dSet = false;
						boolean hSet = false;

						// Rows are walked from last to first, and each matching row overwrites its
						// currency until a row whose field 1415 is "1" locks it. Example: three
						// rows with code "0" and 1415 values "0", "1", "0" are visited as 2, 1, 0,
						// so row 1 wins; with no "1", row 0 wins.
						for (int indicate = this.groupCount - 1; indicate >= 0; --indicate) {
							String code = packet.getString(indicate, "1028");
							String name = packet.getString(indicate, "1087");
							String capital = packet.getString(indicate, "1065");
							String profit = packet.getString(indicate, "1064");
							String totalProfit = packet.getString(indicate, "1078");
							String availablePosition = packet.getString(indicate, "1079");
							if (code.equals("0") && !ySet) {
								String isTake = packet.getString(indicate, "1415");
								this.rmbCapital.setCode(name);
								this.rmbCapital.setName(capital);
								this.rmbCapital.setUrl(profit);
								this.rmbCapital.setVersion(totalProfit);
								this.rmbCapital.setPath(availablePosition);
								if (isTake != null && isTake.equals("1")) {
									ySet = true;
								}
							} else if (code.equals("1") && !dSet) {
								String isTake = packet.getString(indicate, "1415");
								this.usdCapital.setCode(name);
								this.usdCapital.setName(capital);
								this.usdCapital.setUrl(profit);
								this.usdCapital.setVersion(totalProfit);
								this.usdCapital.setPath(availablePosition);
								if (isTake != null && isTake.equals("1")) {
									dSet = true;
								}
							} else if (code.equals("2") && !hSet) {
								String isTake = packet.getString(indicate, "1415");
								this.hkdCapital.setCode(name);
								this.hkdCapital.setName(capital);
								this.hkdCapital.setUrl(profit);
								this.hkdCapital.setVersion(totalProfit);
								this.hkdCapital.setPath(availablePosition);
								if (isTake != null && isTake.equals("1")) {
									hSet = true;
								}
							}
						}
					}

					// Device time of the last successful capital response, even one with zero
					// rows.
					Date curDate = new Date();
					SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm:ss");
					String dateTime = format.format(curDate);
					this.updateTimeText.setText(dateTime);
					this.capitalAdapter.notifyDataSetChanged();
				}
			}
		}

		if (request == this.holdRequest) {
			CryptoPacket netPacket = ((TradeResponse2) response).getTradePack();
			// Called before any check, so the pull indicator stops whatever the reply holds.
			this.refreshList.onRefreshComplete(true);
			if (CryptoPacket.checkConnected(netPacket, this)) {
				TradePacket packet = TradePacket.parse(netPacket.getPayload());
				if (!packet.isOk()) {
					Toast toast = Toast.makeText(this, packet.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(17, 0, 0);
					toast.show();
				} else {
					this.holdCount = packet.getRowCount();
					packet.getField("1289");
					// The card list is replaced in packet order before the table rows are built.
					this.entrustAdapter.clear();
					this.entrustAdapter.appendItems(packet, 0);
					// The empty-state background appears only when the table also has no rows;
					// refreshData clears the table, a pull-to-refresh does not.
					if (this.holdCount == 0 && this.holdTable.getDataModel().size() == 0) {
						this.holdTable.setBackgroundResource(R.drawable.norecord);
						this.listView.setBackgroundResource(R.drawable.norecord);
					} else {
						this.holdTable.setBackgroundColor(-1);
						this.listView.setBackgroundColor(this.getResources().getColor(R.color.white));
						if (this.holdCount > 0) {
							// Reset so that only a column present in this response can become the
							// sort key.
							this.sortColumn = -1;
							ArrayList rowModels = new ArrayList();
							int[][] rowColors = new int[this.holdCount][];

							for (int rowModel = 0; rowModel < this.holdCount; ++rowModel) {
								TableLayoutGroup.TableRow2 buff = new TableLayoutGroup.TableRow2();
								String[] buff1 = new String[this.headerNames.length];
								int[] color = new int[this.headerNames.length];

								for (int i = 0; i < this.headerNames.length; ++i) {
									try {
										// A missing field makes trim throw, and the catch stores
										// "--".
										buff1[i] = packet.getString(rowModel, this.fieldIds[i]).trim();
										if (buff1[i] == null) {
											buff1[i] = "--";
										}
									} catch (Exception e) {
										buff1[i] = "--";
									}

									if (this.fieldIds[i].equals("1065")) {
										this.sortColumn = i;
									}

									// The colour comes from the row's field 1064, so every cell of
									// a row gets the same colour. Zero, missing or "--" gives
									// -16777216, a positive value gives -65536, and a negative one
									// gives market_down_color; for example "-3.2" gives
									// market_down_color.
									String value = packet.getString(rowModel, "1064");
									if (value == null || value.equals("--")) {
										value = "0";
									}

									double profit = DataUtils.parseDoubleSafe(value);
									color[i] = profit == 0.0D ? -16777216
											: profit > 0.0D ? -65536
													: this.getResources().getColor(R.color.market_down_color);
									// Cells are formatted after the colour is chosen, so the
									// comparator later parses the formatted text.
									buff1[i] = TradeUtils.formatValue(this.fieldIds[i], buff1[i]);
								}

								// Identity fields default to "" so the equals checks in
								// findHoldingRow never receive null.
								String code = packet.getString(rowModel, "1036");
								String market = packet.getString(rowModel, "1021");
								String name = packet.getString(rowModel, "1037");
								String account = packet.getString(rowModel, "1019");
								buff.data = buff1;
								buff.colors = color;
								buff.code = code == null ? "" : code;
								buff.name = name == null ? "" : name;
								buff.market = market == null ? "" : market;
								buff.account = account == null ? "" : account;
								rowModels.add(buff);
							}

							if (this.sortColumn != -1) {
								Collections.sort(rowModels, this.holdingComparator);
							}

							this.holdTable.refreshData(rowModels, 0);

							// Collects each row's colour array in the table's current order and
							// hands them to the list adapter.
							for (int row = 0; row < rowModels.size(); ++row) {
								rowColors[row] = ((TableLayoutGroup.TableRow2) rowModels.get(row)).colors;
							}

							this.entrustAdapter.setRowColors(rowColors);
							this.entrustAdapter.notifyDataSetChanged();
						}

					}
				}
			}
		}

	}

	@Override
	public void netException(NetRequest request, Exception e) {
		super.netException(request, e);
		if (request == this.holdRequest) {
			this.refreshList.onRefreshComplete(true);
		}

	}

	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
		if (request == this.holdRequest) {
			this.refreshList.onRefreshComplete(true);
		}

	}

	@Override
	public void onDestroy() {
		if (this.quoteLoader != null) {
			this.quoteLoader.setListener((QuoteLoader.QuoteListener) null);
		}

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.returningFromTransfer) {
			this.refreshData(true);
			this.returningFromTransfer = false;
		}

	}

	public void requestCapital(boolean needLoading) {
		// When not logged in, nothing is sent and no response will come.
		if (TradeUtils.isLoggedIn()) {
			TradePacket packet = TradeUtils.createPacket("11104");
			packet.setString("1028", "");
			packet.setString("1234", "1");
			CryptoPacket[] requests = new CryptoPacket[]{new CryptoPacket(packet.encode())};
			// Registering the listener routes the reply to handleResponse, where it is matched
			// against this field.
			this.capitalRequest = new TradeRequest(requests);
			this.registRequestListener(this.capitalRequest);
			this.sendRequest(this.capitalRequest, true);
		}

	}

	public void requestHoldings(boolean needLoading) {
		if (TradeUtils.isLoggedIn()) {
			// The same request id is passed as id_Mark by openBuyScreen and openSellScreen.
			TradePacket packet = TradeUtils.createPacket("22032");
			packet.setString("1026", "1");
			packet.setString("1019", "");
			packet.setString("1036", "");
			packet.setString("1972", "");
			packet.setString("1206", "");
			packet.setString("1277", "");
			CryptoPacket[] requests = new CryptoPacket[]{new CryptoPacket(packet.encode())};
			this.holdRequest = new TradeRequest(requests);
			this.registRequestListener(this.holdRequest);
			this.sendRequest(this.holdRequest, needLoading);
		}

	}

	/**
	 * When the market needs a lookup, the code is resolved asynchronously: onCodeLoaded opens the
	 * stock with the resolved code, onFailed falls back to Functions.buildStockCode, and the
	 * loading dialog spans onStart to onFinish. Each call replaces the shared loader's listener.
	 */
	private void openStockDetail(final String market, final String code, final String name) {
		final Bundle bundle = new Bundle();
		if (TradeUtils.needsCodeLookup(market)) {
			if (this.quoteLoader == null) {
				this.quoteLoader = new QuoteLoader();
			}

			QuoteLoader.QuoteListener listener = new QuoteLoader.QuoteListener() {
				@Override
				public void onStart() {
					NewThreeMarketCaptialHoldActivity.this.getLoadingDialog().show();
				}

				@Override
				public void onFailed() {
					String newCode = Functions.buildStockCode(code, market);
					StockVo stockVo = new StockVo(name, newCode, 1, false);
					bundle.putParcelable("stock_vo", stockVo);
					StockNavigator.openStock(NewThreeMarketCaptialHoldActivity.this, stockVo, bundle);
				}

				@Override
				public void onFinish() {
					NewThreeMarketCaptialHoldActivity.this.getLoadingDialog().dismiss();
				}

				@Override
				public void onCodeLoaded(String newCode, int business2) {
					StockVo stockVo = new StockVo(name, newCode, 1, false);
					bundle.putParcelable("stock_vo", stockVo);
					StockNavigator.openStock(NewThreeMarketCaptialHoldActivity.this, stockVo, bundle);
				}
			};
			this.quoteLoader.setListener(listener);
			this.quoteLoader.load(code, name);
		} else {
			String newCode = Functions.buildStockCode(code, market);
			StockVo stockVo = new StockVo(name, newCode, 1, false);
			bundle.putParcelable("stock_vo", stockVo);
			StockNavigator.openStock(this, stockVo, bundle);
		}

	}

	private void showStockDetailPopup(DataRow test) {
		Hashtable<String, String> table = test.getData();
		// A null or empty data table shows nothing.
		if (table != null && table.size() > 0) {
			int length = this.headerNames.length;
			// The row count is fixed when the popup is first built; headerNames does not change
			// after init.
			if (this.detailPopup == null) {
				LayoutInflater inflater = LayoutInflater.from(this);
				LinearLayout popupLayout = (LinearLayout) inflater.inflate(R.layout.fund_detail_popwin, null);
				TableLayout table1 = (TableLayout) popupLayout.findViewById(R.id.auto_table);
				TableRow[] tableRows = new TableRow[length];
				CustomTextView[] valuetTextVies = new CustomTextView[length];
				this.detailValueViews = new CustomTextView[length];

				for (int i = 0; i < this.headerNames.length; ++i) {
					tableRows[i] = new TableRow(this);
					tableRows[i].setGravity(17);
					valuetTextVies[i] = new CustomTextView(this);
					valuetTextVies[i].setWidth(0);
					valuetTextVies[i].setLayoutParams(new TableRow.LayoutParams(-2, -2, 1.0F));
					valuetTextVies[i].setTextColor(-10192715);
					valuetTextVies[i].setGravity(3);
					valuetTextVies[i].setMaxSize(50);
					valuetTextVies[i].setPadding(50, 5, 10, 5);
					tableRows[i].addView(valuetTextVies[i]);
					valuetTextVies[i].setText(this.headerNames[i]);
					this.detailValueViews[i] = new CustomTextView(this);
					this.detailValueViews[i].setWidth(0);
					this.detailValueViews[i].setLayoutParams(new TableRow.LayoutParams(-2, -2, 1.0F));
					this.detailValueViews[i].setTextColor(this.getResources().getColor(R.color.black));
					this.detailValueViews[i].setGravity(3);
					this.detailValueViews[i].setMaxSize(50);
					this.detailValueViews[i].setPadding(50, 5, 50, 5);
					tableRows[i].addView(this.detailValueViews[i]);
					this.detailValueViews[i].setText("--");
					table1.addView(tableRows[i]);
				}

				this.detailPopup = new SelfPopwindow(this);
				this.detailPopup.setContent(popupLayout);
				this.detailPopup.setTitle("详情");
			}

			for (int index = 0; index < length; ++index) {
				// Values are read in fieldIds order, so row i of the popup matches header i; blank
				// values show "--".
				if ((Functions.nonNull((String) table.get(this.fieldIds[index])).trim()).length() != 0) {
					this.detailValueViews[index].setText(
							TradeUtils.formatValue(this.fieldIds[index], (String) table.get(this.fieldIds[index])));
				} else {
					this.detailValueViews[index].setText("--");
				}
			}

			this.detailPopup.showAt(this.getWindow().getDecorView());
		}
	}

	/**
	 * Linear scan that returns the first adapter row whose 1036, 1019 and 1021 fields equal the
	 * given code, account and market. If none match, it falls back to the adapter item at the
	 * table position.
	 */
	private DataRow findHoldingRow(String code, String account, String market, int position) {
		for (int i = 0; i < this.entrustAdapter.getCount(); ++i) {
			DataRow row = (DataRow) this.entrustAdapter.getItem(i);
			Hashtable<String, String> table = row == null ? null : row.getData();
			if (table != null && code.equals(Functions.nonNull((String) table.get("1036")))
					&& account.equals(Functions.nonNull((String) table.get("1019")))
					&& market.equals(Functions.nonNull((String) table.get("1021")))) {
				return row;
			}
		}
		return (DataRow) this.entrustAdapter.getItem(position);
	}

	private void openSellScreen(Bundle bundle, String scode, String saccount) {
		// screenId 1 opens the sell side; openBuyScreen passes 0 with the same id_Mark and
		// mark_type.
		bundle.putInt("screenId", 1);
		bundle.putInt("id_Mark", 22032);
		bundle.putInt("mark_type", 9);
		bundle.putString("name_Mark", this.getResources().getString(R.string.ThreeTradeMenu_XJMC));
		bundle.putString("scode", scode);
		bundle.putString("saccount", saccount);
		this.startScreen(ThreeTradeFragmentActivity.class, bundle);
	}

	public void refreshData(boolean needLoading) {
		// Setting initialLoad makes the capital reply chain a holdings request; clearing the table
		// first lets the empty-state check see an empty table.
		this.initialLoad = true;
		this.holdTable.clearData();
		this.requestCapital(needLoading);
	}

	public void showQuickEntrustPopup(final String code, final String name, final String account, final int position,
			final String market) {
		LinearLayout popupLayout;
		if (this.quickEntrustPopup == null) {
			this.quickEntrustPopup = new PopupWindow(this);
			popupLayout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.trade_quick_entrust_layout_three, null);
			this.quickEntrustPopup.setContentView(popupLayout);
			this.quickEntrustPopup.setBackgroundDrawable(new BitmapDrawable());
			this.quickEntrustPopup.setWidth(this.holdTable.getWidth());
			this.quickEntrustPopup.setHeight(-2);
			this.quickEntrustPopup.setOutsideTouchable(true);
			this.quickEntrustPopup.setFocusable(true);
			this.quickEntrustPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (popupScrollOffset != 0) {
						holdTable.setScrollOffset(0, -popupScrollOffset);
						popupScrollOffset = 0;
					}

					holdTable.invalidate();
				}
			});
		} else {
			popupLayout = (LinearLayout) this.quickEntrustPopup.getContentView();
		}

		TextView buyButton = (TextView) popupLayout.findViewById(R.id.tv_buy);
		TextView sellButton = (TextView) popupLayout.findViewById(R.id.tv_sell);
		TextView quoteButton = (TextView) popupLayout.findViewById(R.id.tv_hq);
		TextView detailButton = (TextView) popupLayout.findViewById(R.id.tv_detail);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int id = view.getId();
				if (quickEntrustPopup != null) {
					quickEntrustPopup.dismiss();
				}

				Bundle bundle = new Bundle();
				getResources();
				if (id == R.id.tv_buy) {
					openBuyScreen(bundle, code, account);
				} else if (id == R.id.tv_sell) {
					openSellScreen(bundle, code, account);
				} else if (id == R.id.tv_hq) {
					openStockDetail(market, code, name);
				} else if (id == R.id.tv_detail) {
					// The table rows may have been re-sorted by holdingComparator, so the adapter
					// item is looked up by code, account and market of the tapped row.
					showStockDetailPopup(findHoldingRow(code, account, market, position));
				}

			}
		};
		buyButton.setOnClickListener(listener);
		sellButton.setOnClickListener(listener);
		quoteButton.setOnClickListener(listener);
		detailButton.setOnClickListener(listener);
		// Space left below the tapped row. Example: table 800, header 60, row height 100, position
		// 6, scroll 0 gives 800 - 60 - 700 = 40. That is less than 100, so the table scrolls by
		// -60 and height becomes 100; for the last row popupScrollOffset = -60, which dismissal
		// undoes.
		int height = this.holdTable.getHeight() - this.holdTable.getHeaderHeight()
				- (this.holdTable.getContentHeight() * (position + 1) + this.holdTable.getScrllY());
		if (height < this.holdTable.getContentHeight()) {
			if (position == this.holdTable.getDataModel().size() - 1) {
				this.popupScrollOffset = height - this.holdTable.getContentHeight();
			}

			this.holdTable.setScrollOffset(0, height - this.holdTable.getContentHeight());
			this.holdTable.invalidate();
			height = this.holdTable.getContentHeight();
		}

		// A negative y offset lifts the drop-down from the table's bottom edge by height plus 30.
		this.quickEntrustPopup.showAsDropDown(this.holdTable, 0, -height - 30);
	}

	private void openBuyScreen(Bundle bundle, String scode, String saccount) {
		bundle.putInt("screenId", 0);
		bundle.putInt("id_Mark", 22032);
		bundle.putInt("mark_type", 9);
		bundle.putString("name_Mark", this.getResources().getString(R.string.ThreeTradeMenu_XJMR));
		bundle.putString("scode", scode);
		bundle.putString("saccount", saccount);
		this.startScreen(ThreeTradeFragmentActivity.class, bundle);
	}

	public void applyViewMode(ViewMode viewMode) {
		// ORIGINAL shows the card list and hides the table; any other mode does the opposite. The
		// null checks allow calls before the views are bound.
		if (viewMode == ViewMode.ORIGINAL) {
			if (this.holdTable != null) {
				this.holdTable.setVisibility(View.GONE);
			}

			if (this.refreshList != null) {
				this.refreshList.setVisibility(View.VISIBLE);
			}
		} else {
			if (this.holdTable != null) {
				this.holdTable.setVisibility(View.VISIBLE);
			}

			if (this.refreshList != null) {
				this.refreshList.setVisibility(View.GONE);
			}
		}

	}

	class CapitalAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CapitalAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public Object getItem(int i) {
			// The item is just the page index; getView reads the currency data directly from the
			// activity.
			return Integer.valueOf(i);
		}

		@Override
		public long getItemId(int i) {
			return (long) i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewThreeMarketCaptialHoldActivity.CapitalAdapter.CapitalViewHolder viewHolder = null;
			UpdateInfo info = null;
			if (convertView == null) {
				viewHolder = this.new CapitalViewHolder();
				convertView = this.inflater.inflate(R.layout.xc_layout_capital, (ViewGroup) null);
				viewHolder.capitalText = (TextView) convertView.findViewById(R.id.capital_text);
				viewHolder.transferButton = (Button) convertView.findViewById(R.id.transfer_button);
				viewHolder.valueText = (CustomTextView) convertView.findViewById(R.id.value_text);
				viewHolder.profitText = (CustomTextView) convertView.findViewById(R.id.profit_text);
				viewHolder.availableText = (CustomTextView) convertView.findViewById(R.id.avaliable_text);
				viewHolder.takeText = (CustomTextView) convertView.findViewById(R.id.take_text);
				// For AppConfig flag 8657, the market-value label gets a different caption.
				if (AppConfig.getFlag() == 8657) {
					TextView sztb = (TextView) convertView.findViewById(R.id.tvMarketValue);
					sztb.setText("参考市值");
				}

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CapitalViewHolder) convertView.getTag();
			}

			if (position == 0) {
				info = NewThreeMarketCaptialHoldActivity.this.rmbCapital;
			} else if (position == 1) {
				info = NewThreeMarketCaptialHoldActivity.this.usdCapital;
			} else if (position == 2) {
				info = NewThreeMarketCaptialHoldActivity.this.hkdCapital;
			}

			viewHolder.transferButton.setText("银证转账");
			// Before the first capital response with rows, info is null and every field shows
			// "--".
			if (info != null) {
				viewHolder.capitalText
						.setText(DataUtils.formatAmountOr(Functions.nonNull(info.getCode()), "--"));
				viewHolder.valueText.setText(DataUtils.formatAmountOr(Functions.nonNull(info.getName()), "--"));
				viewHolder.profitText.setText(DataUtils.formatAmountOr(Functions.nonNull(info.getUrl()), "--"));
				viewHolder.availableText
						.setText(DataUtils.formatAmountOr(Functions.nonNull(info.getVersion()), "--"));
				viewHolder.takeText
						.setText(DataUtils.formatAmountOr(Functions.nonNull(info.getPath()), "--"));
				int color = -16777216;
				// The profit colour is red when positive, green when negative, and black
				// otherwise. The value is read through DataUtils.parseDoubleSafe.
				if (!TextUtils.isEmpty(info.getUrl())) {
					if (DataUtils.parseDoubleSafe(info.getUrl()) > 0.0D) {
						color = -65536;
					} else if (DataUtils.parseDoubleSafe(info.getUrl()) < 0.0D) {
						color = NewThreeMarketCaptialHoldActivity.this.getResources()
								.getColor(R.color.color_FF0DB800);
					}
				}

				viewHolder.profitText.setTextColor(color);
			} else {
				viewHolder.capitalText.setText("--");
				viewHolder.valueText.setText("--");
				viewHolder.profitText.setText("--");
				viewHolder.availableText.setText("--");
				viewHolder.takeText.setText("--");
			}

			// Re-bound on each getView; the flag is set before the transfer screen starts so that
			// onResume refreshes on return.
			viewHolder.transferButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NewThreeMarketCaptialHoldActivity.this.returningFromTransfer = true;
					NewThreeMarketCaptialHoldActivity.this.startScreen(TransferMenuNew.class);
					Functions.logEvent("", 1353);
				}
			});
			return convertView;
		}

		@Override
		public int getCount() {
			// Fixed at three pages whatever groupCount holds.
			return 3;
		}

		class CapitalViewHolder {
			TextView capitalText;
			Button transferButton;
			CustomTextView valueText;
			CustomTextView profitText;
			CustomTextView availableText;
			CustomTextView takeText;

			CapitalViewHolder() {
			}
		}
	}
}
