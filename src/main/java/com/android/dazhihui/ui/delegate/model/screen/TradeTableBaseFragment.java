/*
 * Shows a paged trade query as a table. onCreateView loads a column set, lets subclasses build
 * their views and data, then configures the TableLayoutGroup and requests data if the fragment is
 * visible. requestPage sends one TradeRequest per page, carrying the column set id, row offset,
 * page size and the position key from the last reply, and keeps it as pendingRequest.
 * handleResponse parses only replies to that request and turns each row into a QueryTable through
 * the formatCell, getCellColor and filterRows hooks. It then optionally sorts the page and appends
 * it to the table. Scrolling to the bottom fetches the next page, and reload starts again from the
 * first.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import com.android.dazhihui.trade.config.StockRequestFields;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class TradeTableBaseFragment extends DelegateFragment {
	/**
	 * Field 1972 of the first row of the last reply, sent back on the next request; null before
	 * any page arrives and after resetTable, which requestPage sends as an empty string.
	 */
	private String positionKey;
	/**
	 * The latest request sent; replies to any other request are dropped, and timeouts or errors
	 * for other requests leave the loading indicator alone.
	 */
	private TradeRequest pendingRequest;
	public View rootView;
	/**
	 * Parallel arrays filled by setColumnSet: the title and field id of each column share an
	 * index, and adjustNameColumn may rewrite both together.
	 */
	String[] headerTitles; String[] headerFieldIds; int fieldCount;
	QueryTable headerRow;
	private boolean hasResult;
	private int columnSetId;
	public TableLayoutGroup tableLayout;
	public int pageSize = 20;
	/**
	 * loadingDown sets this to the number of rows already in the table, so it works as a row
	 * offset sent as field 1206.
	 */
	int pageIndex = 0;
	protected int pageCount = 0; protected int totalRecords = 0;
	public String[][] cachedRows = null; public int[][] cachedFlags = null;
	public int columnSetIndex; private FrameLayout topContainer = null; private FrameLayout contentContainer = null;
	private FrameLayout bottomContainer = null; private FrameLayout parentBottomContainer = null;
	public LayoutInflater inflater = null; protected boolean sortEnabled = false;
	/**
	 * An empty sortFieldId means no column is sorted.
	 */
	protected String sortFieldId = ""; protected String defaultSortId = "";
	/**
	 * Index of the column whose field id equals sortFieldId, found while building rows; -1 means
	 * pages are left in server order.
	 */
	int sortColumnIndex = -1;

	public TradeTableBaseFragment() {
	}

	public TradeTableBaseFragment(int columnSetIndex) {
		this.columnSetIndex = columnSetIndex;
	}

	/**
	 * Must run before initViews, because setContentView, setTopView and setParentBottomView add
	 * views into these containers and would fail on null.
	 */
	private void bindContainers() {
		this.contentContainer = ((FrameLayout) this.rootView.findViewById(R.id.flContent));
		this.topContainer = ((FrameLayout) this.rootView.findViewById(R.id.flTop));
		this.bottomContainer = ((FrameLayout) this.rootView.findViewById(R.id.flBottom));
		this.parentBottomContainer = ((FrameLayout) this.rootView.findViewById(R.id.flParentBottom));
	}

	/**
	 * Runs last in onCreateView because it reads headerTitles, which loadColumnSet fills and
	 * adjustNameColumn may rewrite. With pull-down loading off and continuous loading on, only
	 * loadingDown fetches further pages.
	 */
	private void setupTable() {
		this.tableLayout = ((TableLayoutGroup) this.rootView.findViewById(R.id.tableLayout));
		if (this.sortEnabled) {
			adjustNameColumn();
		}
		onTableCreated(this.tableLayout);
		this.tableLayout.setHeaderColumn(this.headerTitles);
		this.tableLayout.setPullDownLoading(false);
		this.tableLayout.setColumnClickable(null);
		this.tableLayout.setContinuousLoading(true);
		this.tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
		this.tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		this.tableLayout.setDrawHeaderSeparateLine(false);
		this.tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
		this.tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
		this.tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
		this.tableLayout.setLeftPadding(25);
		this.tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		this.tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
		this.tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
		this.tableLayout.setFirstColumnColorDifferent(true);
		this.tableLayout.setOnLoadingListener(new TradeTableLoadingListener(this));
		this.tableLayout.setOnTableLayoutClickListener(new TradeTableClickListener(this));
	}

	private void loadColumnSet() {
		// mapColumnSet lets a subclass turn the constructor index into a different column set id;
		// by default they are equal.
		this.columnSetId = mapColumnSet(this.columnSetIndex);
		setColumnSet(this.columnSetId);
	}

	// Removes the code (1036) and name (1037) columns and puts a single name column in front.
	private void adjustNameColumn() {
		if ((this.headerTitles != null) && (this.headerFieldIds != null)) {
			int codeIndex = -1;
			int nameIndex = -1;
			for (int index = 0; index < this.headerFieldIds.length; index++) {
				if (this.headerFieldIds[index].equals("1036")) {
					codeIndex = index;
				}
				if (this.headerFieldIds[index].equals("1037")) {
					nameIndex = index;
				}
			}
			// Nothing changes unless both the code and the name column are present.
			if ((nameIndex != -1) && (codeIndex != -1)) {
				ArrayList titles = new ArrayList();
				for (String item : this.headerTitles)
					titles.add(item);
				ArrayList fieldIds = new ArrayList();
				for (String item : this.headerFieldIds)
					fieldIds.add(item);
				// The higher index is removed first so the lower one still points at the same
				// column: ids [1036, 1037, X] lose 1037 and then 1036, leaving [X], and become
				// [1037, X] after the insert below.
				if (nameIndex > codeIndex) {
					titles.remove(nameIndex);
					fieldIds.remove(nameIndex);
					titles.remove(codeIndex);
					fieldIds.remove(codeIndex);
				} else {
					titles.remove(codeIndex);
					fieldIds.remove(codeIndex);
					titles.remove(nameIndex);
					fieldIds.remove(nameIndex);
				}
				titles.add(0, "名称");
				fieldIds.add(0, "1037");

				this.headerTitles = ((String[]) titles.toArray(new String[titles.size()]));
				this.headerFieldIds = ((String[]) fieldIds.toArray(new String[fieldIds.size()]));
			}
		}
	}

	public abstract void requestData();

	public void beforeRefresh() {
	}

	public void initData() {
	}

	public void initListeners() {
	}

	/**
	 * Subclass hook first, then clear rows, offset, position key and sort column, so the request
	 * below asks for the first page with a progress indicator.
	 */
	public void reload() {
		beforeRefresh();
		resetTable();
		requestPage(true);
	}

	public void resetTable() {
		this.tableLayout.clearData();

		this.pageIndex = 0;
		// Page size returns to 20 even if it was changed elsewhere.
		this.pageSize = 20;
		this.positionKey = null;
		this.tableLayout.resetScroll();
		this.sortColumnIndex = -1;
	}

	public Object getRequestExtras() {
		return null;
	}

	// Row colour from field 1026: black when missing, red for "0", blue otherwise.
	public int getCellColor(TradePacket data, int row) {
		String str = data.getString(row, "1026");
		return str == null ? -16777216 : str.equals("0") ? -65536 : getResources().getColor(R.color.bule_color);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.trade_base_table_layout, container, false);
		this.inflater = inflater;
		// The column set must be loaded before setupTable reads headerTitles, and containers bound
		// before initViews can place views in them.
		loadColumnSet();
		bindContainers();
		initViews();
		initData();
		initListeners();
		setupTable();

		// A hidden fragment sends no request when its view is created.
		if (getUserVisibleHint())
			requestData();
		return this.rootView;
	}

	public TradePacket wrapRequest(TradePacket request) {
		return request;
	}

	public String formatCell(String fieldId, String value) {
		return null;
	}

	public List<QueryTable> filterRows(List<QueryTable> rows, TradePacket data) {
		return rows;
	}

	public abstract void initViews();

	public void setContentView(View view) {
		if (view != null) {
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of the content.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
			setContentView(view, layoutParams);
		}
	}

	public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
		if ((view != null) && (layoutParams != null)) {
			this.contentContainer.removeAllViews();
			this.contentContainer.addView(view, layoutParams);
		}
	}

	public void onResponseParsed(TradePacket data, NetRequest request) {
	}

	public void onColumnsParsed(TradePacket data, String[] fieldIds, int rowCount) {
	}

	public void onTableCreated(TableLayoutGroup table) {
	}

	public abstract void fillRow(QueryTable item, int index, String[] titles, String[] fieldIds);

	public void setTopView(View view) {
		if (view != null) {
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
			this.topContainer.removeAllViews();
			this.topContainer.addView(view, layoutParams);
		}
	}

	public int mapColumnSet(int columnSet) {
		return columnSet;
	}

	public void setParentBottomView(View view) {
		if (view != null) {
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
			this.parentBottomContainer.removeAllViews();
			this.parentBottomContainer.addView(view, layoutParams);
		}
	}

	public void setColumnSet(int columnSetId) {
		this.columnSetId = columnSetId;
		// Lists are looked up one above the id, so id 5 reads list "6"; entry 0 holds the titles
		// and entry 1 the matching field ids.
		String[][] columns = StockRequestFields.lookupCodeLists(String.valueOf(columnSetId + 1));
		this.headerTitles = columns[0];
		this.headerFieldIds = columns[1];
	}

	public void requestPage(boolean showProgress) {
		// When not logged in nothing is sent and pendingRequest keeps the previous request.
		if (TradeUtils.isLoggedIn()) {
			this.hasResult = false;
			TradePacket tradeRequest = TradeUtils.createPacket(String.valueOf(this.columnSetId))
					.putInt("1206", this.pageIndex).putInt("1277", this.pageSize);
			tradeRequest.putString("1972", this.positionKey == null ? "" : this.positionKey);
			// wrapRequest runs after the base fields are set, so a subclass can add or replace
			// fields before the packet is encoded.
			tradeRequest = wrapRequest(tradeRequest);
			CryptoPacket[] packets = { new CryptoPacket(tradeRequest.toBytes()) };
			this.pendingRequest = new TradeRequest(packets);
			this.pendingRequest.setTag(getRequestExtras());
			registRequestListener(this.pendingRequest);
			sendRequest(this.pendingRequest, showProgress);
		}
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		CryptoPacket packet = ((TradeResponse2) response).getPacket();
		if (packet == null) {
			Toast toast = Toast.makeText(getActivity(), "　　连接失败，请重试!", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (CryptoPacket.checkConnected(packet, getActivity())) {
			// A reply to an older request, such as one sent before a reload, is ignored so its
			// rows are not appended.
			if (request == this.pendingRequest) {
				TradePacket data = TradePacket.parse(packet.getPayload());
				onResponseParsed(data, request);
				if (!data.isSuccess()) {
					showMessage(data.getMessage());
				} else {
					this.hasResult = true;
					// The total from field 1289 is what loadingDown compares against to stop
					// fetching.
					this.totalRecords = data.getInt("1289");
					int rowCount = data.getRowCount();
					// An empty reply with an empty table shows the no-record background; an empty
					// reply after earlier pages appends nothing.
					if ((rowCount == 0) && (this.tableLayout.getDataModel().size() <= 0)) {
						this.tableLayout.setBackgroundResource(R.drawable.norecord);

						return;
					}

					// getResources needs an attached fragment, so the colour calls are skipped
					// when detached, leaving cell colours at 0.
					if (isAdded()) {
						this.tableLayout.setBackgroundColor(getResources().getColor(R.color.white));
					}

					List rows = new ArrayList();
					StringBuilder builder = new StringBuilder();
					if (rowCount > 0) {
						// The first row's key is what the next requestPage sends back as field
						// 1972.
						this.positionKey = data.getString(0, "1972");
						onColumnsParsed(data, this.headerFieldIds, rowCount);
						for (int row = 0; row < rowCount; row++) {
							QueryTable item = new QueryTable();
							String[] values = new String[this.headerTitles.length];
							int[] colors = new int[this.headerTitles.length];
							for (int col = 0; col < this.headerTitles.length; col++) {
								try {
									// A cell whose read or normalising throws shows "-" rather
									// than losing the row.
									values[col] = Functions.normalize(data.getString(row, this.headerFieldIds[col])).trim();
								} catch (Exception e) {
									values[col] = "-";
								}
								// A non-null formatCell result replaces the value; otherwise
								// TradeUtils.formatValue formats it by field id.
								String str = formatCell(this.headerFieldIds[col], values[col]);
								if (null != str) {
									values[col] = formatCell(this.headerFieldIds[col], values[col]);
								} else {
									values[col] = TradeUtils.formatValue(this.headerFieldIds[col], values[col]);
								}
								if (isAdded())
									colors[col] = getCellColor(data, row);
								if ((!this.sortFieldId.equals("")) && (this.sortFieldId.equals(this.headerFieldIds[col])))
									this.sortColumnIndex = col;
							}
							// In sort mode the code column was removed from the display by
							// adjustNameColumn, so the code is kept on the row itself.
							if (this.sortEnabled) {
								item.code = data.getString(row, "1036");
							}
							item.data = values;
							item.colors = colors;
							rows.add(item);
						}
						// Sorting covers only the rows of this reply, not rows already in the
						// table.
						if (this.sortColumnIndex != -1) {
							Collections.sort(rows, this.rowComparator);
						}
						rows = filterRows(rows, data);
						saveRowData(data, this.pageIndex);
						this.tableLayout.refreshData(rows, this.pageIndex);
					}
				}
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
		// Only the current request stops the loading indicator, and the error prompt appears only
		// while this fragment's activity is the current one.
		if (request == this.pendingRequest) {
			this.tableLayout.finishLoading();
		}
		if (getActivity() == AppContext.getInstance().getCurrentActivity()) {
			promptNetError(1);
		}
	}

	@Override
	public void netException(NetRequest request, Exception exception) {
		super.netException(request, exception);
		if (request == this.pendingRequest) {
			this.tableLayout.finishLoading();
		}
		if (getActivity() == AppContext.getInstance().getCurrentActivity()) {
			promptNetError(9);
		}
	}

	/**
	 * Reads sortColumnIndex at compare time, so it follows whatever column the last reply matched.
	 */
	public Comparator<QueryTable> rowComparator = new TradeTableRowComparator(this);

	/** 滚到底部时取下一页：已有行数即下一页的起始行，取满总数后停止 */
	static class TradeTableLoadingListener implements TableLayoutGroup.LoadingListener {
		private final TradeTableBaseFragment fragment;

		TradeTableLoadingListener(TradeTableBaseFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void loadingUp() {
			fragment.tableLayout.finishLoading();
		}

		@Override
		public void loadingDown(int counter) {
			// With totalRecords 45, a count of 40 requests rows from offset 40, and a count of 45
			// stops loading.
			if (counter >= fragment.totalRecords) {
				fragment.tableLayout.finishLoading();
				return;
			}
			fragment.pageIndex = counter;
			fragment.requestPage(false);
		}
	}

	/** 点击一行：交给 fillRow，行号超出已有数据时不处理 */
	static class TradeTableClickListener implements TableLayoutGroup.TableClickListener {
		private final TradeTableBaseFragment fragment;

		TradeTableClickListener(TradeTableBaseFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onTableHeaderClick(int column) {
		}

		@Override
		public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
		}

		@Override
		public void onTableRowClick(TableLayoutGroup.TableRow2 row, int rowIndex) {
			if (rowIndex < 0 || rowIndex >= fragment.tableLayout.getDataModel().size()) {
				return;
			}
			fragment.fillRow((QueryTable) row, rowIndex, fragment.headerTitles, fragment.headerFieldIds);
		}

		@Override
		public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int rowIndex, int columnIndex) {
		}
	}

	/** 按排序列比较两行：都是数字时按数值，否则按文字，升序 */
	static class TradeTableRowComparator implements Comparator<QueryTable> {
		private final TradeTableBaseFragment fragment;

		TradeTableRowComparator(TradeTableBaseFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public int compare(QueryTable lhs, QueryTable rhs) {
			// Only called after handleResponse checks sortColumnIndex is not -1, so the index is a
			// valid column.
			String left = lhs.data[fragment.sortColumnIndex];
			String right = rhs.data[fragment.sortColumnIndex];
			try {
				// "10" and "9.5" compare as numbers, putting 9.5 first; if either value fails to
				// parse, both are compared as text, so "A1" and "9" use String.compareTo.
				return Double.compare(Double.parseDouble(left), Double.parseDouble(right));
			} catch (NumberFormatException e) {
				return left.compareTo(right);
			}
		}
	}
}
