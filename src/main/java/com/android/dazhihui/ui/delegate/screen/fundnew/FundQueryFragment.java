/*
 * Loads paged fund trade records from the trade server and shows them in a list that loads more
 * rows when pulled up from the end. readArguments maps the category and sets the default date
 * range. onCreateView builds the views and adapter, then either sends a request directly or clicks
 * a date-range preset that reloads. requestData and handleResponse share the paging state
 * (requestStart, pageSize, pageEnd, totalCount, hasMoreData, primaryKey), and the pull listener
 * advances it by 10 rows per pull. Subclasses can change outgoing packets through prepareRequest
 * and receive row actions through onRowFilled.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.l.FundDetailVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Requires a BaseActivity host for the adapter. The date-range code also casts the host to
 * FundNewFragmentActivity to store the current tab and range there.
 */
public class FundQueryFragment extends DelegateFragment{
	private LinearLayout dateLayout;
	public String startDate = "";
	public String endDate = "";
	private FrameLayout contentLayout;
	public View rootView;
	private DzhRefreshListView refreshListView;
	public ListView listView;
	public QueryListAdapter adapter;
	public int category;
	public String[] headerNames;
	public String[] headerCodes;
	public String[] columnNames;
	public String[] columnCodes;
	public boolean isHistoryQuery = false;
	public boolean isTodayQuery = false;
	private TextView weekButton;
	private TextView oneMonthButton;
	private TextView threeMonthButton;
	private TextView dateShowText;
	private ImageView dateImage;
	public int pageSize = 20;
	/**
	 * Used only when the server reports a total of -1. It is true when the last page came back
	 * exactly full.
	 */
	private boolean hasMoreData;	
	private TradeRequest request;
	/**
	 * Offset of the first row in the next request, sent as field 1206. handleResponse also passes
	 * it to the adapter as the insert position.
	 */
	private int requestStart = 0;	
	/**
	 * -1 means the server gave no total. In that case the pull listener relies on hasMoreData
	 * instead of comparing against pageEnd.
	 */
	protected int totalCount = -1;
	/**
	 * Cursor read from field 1972 of the last response and sent back with the next request. When
	 * it is null after a reset, an empty string is sent.
	 */
	private String primaryKey;

	/**
	 * Exclusive end of the rows requested so far. The first page covers 0 to 20, and each
	 * successful pull extends it by 10.
	 */
	private int pageEnd = 20;
	/**
	 * Values 0, 1 and 2 select a preset button. -1 uses startDate and endDate from the arguments.
	 */
	public int fundTabPosition;
	
	/** 快速查询：开始日期 */
	private String startDateStr = TradeUtils.getDate(-7);
	/** 快速查询：结束日期 */
	private String endDateStr = TradeUtils.getDate(0);
	
	@Override
	public void readArguments() {
		// Missing arguments leave the defaults in place, so category stays 0 when no bundle is
		// given.
		Bundle bundle = getArguments();
		if (bundle != null) {
			category = bundle.getInt("category", 0);
			isHistoryQuery = bundle.getBoolean("isHistoryQuery", false);
			isTodayQuery = bundle.getBoolean("isTodayQuery", false);
			fundTabPosition=bundle.getInt("fundtabposition",0);
			startDate = bundle.getString("query_sdate", "");
			endDate = bundle.getString("query_edate", "");
		}
		// Categories 1 and 5 are remapped to the request codes 11908 and 11912, and the range
		// narrows to today only. Any other category is used unchanged as the request code.
		if (category == 1) {
			startDateStr = TradeUtils.getDate(0);
			endDateStr = TradeUtils.getDate(0);
			category = 11908;
		}
		if (category == 5) {
			startDateStr = TradeUtils.getDate(0);
			endDateStr = TradeUtils.getDate(0);
			category = 11912;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		// The order below matters. initRefreshList creates listView and adapter, which
		// setupAdapter and resetPaging both use. setupAdapter calls showDateFilter in history
		// mode, which creates the buttons clicked next.
		rootView = inflater.inflate(R.layout.fund_query_fragment, container, false);
		findViews();
		initRefreshList();
		setupAdapter();
		resetPaging();
		if (isHistoryQuery) {
				// callOnClick runs DateRangeClickListener, which sets the range and calls
				// reloadFromStart. Any fundTabPosition other than 0, 1, 2 or -1 sends no request
				// at all.
				if(fundTabPosition==0)
				{
					weekButton.callOnClick();
				}
				else if(fundTabPosition==1)
				{
					oneMonthButton.callOnClick();
				}
				else if(fundTabPosition==2)
				{
					threeMonthButton.callOnClick();
				}
				else if(fundTabPosition==-1)
				{
					// Reuses the range passed in the arguments, shows it in the custom-range bar,
					// and loads the first page with clearing.
					startDateStr=startDate;
					endDateStr=endDate;
					showDateRange();
					reloadFromStart();
				}
		}
		else {
			// Non-history queries load the first page with the default range. clear is false
			// because the adapter is still empty.
			requestData(false);
		}
		return rootView;
	}

	/**
	 * 若列代码1090与1091都存在，则从列表显示的数据列中移除这两列
	 */
	private void removeHiddenColumns() {
		int index = -1;
		int index_deal = -1;
		// Only the column arrays are trimmed. headerNames and headerCodes keep every code.
		if (columnNames == null || columnCodes == null) {
			return;
		}
		// If a code appears more than once, the last occurrence is the one removed.
		for (int i = 0; i < columnCodes.length; i++) {
			if (columnCodes[i].equals("1090")) {
				index_deal = i;
			}
			if (columnCodes[i].equals("1091")) {
				index = i;
			}
		}

		if (index == -1 || index_deal==-1) {
			return;
		}
		
		List<String> c1 = new ArrayList<String>();
		for (String s : columnNames) {
			c1.add(s);
		}

		List<String> c2 = new ArrayList<String>();
		for (String s : columnCodes) {
			c2.add(s);
		}
		
		// The higher index is removed first so the lower one still points at the right element.
		// For example, with [A, 1090, B, 1091], index is 3 and index_deal is 1; removing 3 and
		// then 1 leaves [A, B].
		if(index>index_deal)
		{
			c1.remove(index);
			c2.remove(index);
			c1.remove(index_deal);
			c2.remove(index_deal);
		}else
		{
			c1.remove(index_deal);
			c2.remove(index_deal);
			c1.remove(index);
			c2.remove(index);
			
		}

		columnNames = c1.toArray(new String[c1.size()]);
		columnCodes = c2.toArray(new String[c2.size()]);
		
	}

	private void findViews() {
		contentLayout = (FrameLayout) rootView.findViewById(R.id.flContent);
		refreshListView = (DzhRefreshListView) rootView.findViewById(R.id.listView);
	}

	private void setupAdapter() {
		int type;
		// The field lists are looked up under the category plus one, so 11908 looks up "11909".
		// Index 0 holds names and index 1 holds codes.
		String[][] nameAndCode = StockRequestFields.lookupCodeLists(category+1+"");
		headerNames = nameAndCode[0];
		headerCodes = nameAndCode[1];
		columnNames = nameAndCode[0];
		columnCodes = nameAndCode[1];
		// This must run after the assignments above. It replaces the column arrays with new
		// arrays, while the header arrays still reference the lookup result.
		removeHiddenColumns();

		type = category;
		switch (type) {
			// Rows get a FundDetailVo built from their data, which is passed to onRowFilled. The
			// action icon is set but hidden.
			case 11906:
				this.adapter.setIconResId(R.drawable.fund_xiugai);
				this.adapter.setOnActionClickListener(new QueryListAdapter.ActionClickListener() {
					public void onActionClick(DataRow row, String[] names, String[] colIDs) {
						FundDetailVo vo = new FundDetailVo();
						Hashtable<String, String> map = row.getData();
						vo.id = Functions.nonNull(map.get("1090"));
						vo.title = Functions.nonNull(map.get("1091"));
						if(category == 11908)
						{
							vo.type = Functions.nonNull(map.get("1038"));
							vo.hint = Functions.nonNull(map.get("1042"));
							Functions.nonNull(map.get("1111"));
							Functions.nonNull((map.get("1043")));
							String amount=map.get("1093");
							if(TextUtils.isEmpty(amount)||DataUtils.parseIntSafe(amount)==0)
								Functions.nonNull(map.get("1044"));
							vo.desc = Functions.nonNull(map.get("1800"));
						}else{
							vo.type = Functions.nonNull(map.get("1045"));
						}
						Functions.nonNull(map.get("1026"));
						// optionNames uses the names and IDs the adapter passes in, whereas
						// optionValues below uses the full header lists. Blank values show as
						// "--".
						vo.optionNames = new String[colIDs.length];

						for (int i = 0; i < colIDs.length; i++) {
							String data = Functions.nonNull(map.get(colIDs[i])).trim();
							String originalData=data;
							if(originalData==null||originalData.equals("")){
								data = "--";
							}

							vo.optionNames[i] = names[i] + ":  " + data;
						}
						vo.optionValues = new String[headerCodes.length];
						for (int i = 0; i < headerCodes.length; i++) {
							String data = Functions.nonNull(map.get(headerCodes[i])).trim();
							String originalData=data;
							if(originalData==null||originalData.equals("")){
								data = "--";
							}

							vo.optionValues[i] = headerNames[i] + "  " + data;
						}

						FundQueryFragment.this.onRowFilled(vo, row, names, colIDs);
					}
				});
				this.adapter.setShowIcons(false);
				break;
			// History mode only sets the extra key and shows the date filter. Live, non-today
			// queries attach the action listener instead. Icons are shown in every sub-case.
			case 11908:
				if(isHistoryQuery)
				{
					if (type == 11908) {
						adapter.setExtraKey("1038");
						} else {
							adapter.setExtraKey("1045");
						}
						showDateFilter();
				}else if(!isTodayQuery)
				{
					this.adapter.setIconResId(R.drawable.fund_chedan);
					this.adapter.setOnActionClickListener(new QueryListAdapter.ActionClickListener() {
						public void onActionClick(DataRow row, String[] names, String[] colIDs) {
							FundDetailVo vo = new FundDetailVo();
							Hashtable<String, String> map = row.getData();
							vo.id = Functions.nonNull(map.get("1090"));
							vo.title = Functions.nonNull(map.get("1091"));
							if(category == 11908)
							{
								vo.type = Functions.nonNull(map.get("1038"));
								vo.hint = Functions.nonNull(map.get("1042"));
								Functions.nonNull(map.get("1111"));
								Functions.nonNull((map.get("1043")));
								String amount=map.get("1093");
								if(TextUtils.isEmpty(amount)||DataUtils.parseIntSafe(amount)==0)
									Functions.nonNull(map.get("1044"));
								vo.desc = Functions.nonNull(map.get("1800"));
							}else{
								vo.type = Functions.nonNull(map.get("1045"));
							}
							Functions.nonNull(map.get("1026"));

							vo.optionNames = new String[colIDs.length];
							for (int i = 0; i < colIDs.length; i++) {
								String data = Functions.nonNull(map.get(colIDs[i])).trim();
								String originalData=data;
								if(originalData==null||originalData.equals("")){
									data = "--";
								}
								vo.optionNames[i] = names[i] + ":  " + data;
							}
							vo.optionValues = new String[headerCodes.length];
							for (int i = 0; i < headerCodes.length; i++) {
								String data = Functions.nonNull(map.get(headerCodes[i])).trim();
								String originalData=data;
								if(originalData==null||originalData.equals("")){
									data = "--";
								}

								vo.optionValues[i] = headerNames[i] + "  " + data;
							}
							FundQueryFragment.this.onRowFilled(vo, row, names, colIDs);
						}
					});
				}
				this.adapter.setShowIcons(true);
				break;

			// Here type is 11912, so history mode uses extra key 1045. No action listener is
			// attached in this case.
			case 11912:
				if(isHistoryQuery)
				{
					if (type == 11908) {
						adapter.setExtraKey("1038");
						} else {
							adapter.setExtraKey("1045");
						}
					showDateFilter();
				}
				this.adapter.setShowIcons(true);
				break;
		}
		
		// The adapter columns come from the header lists, so 1090 and 1091 remain visible there
		// even after removeHiddenColumns.
		this.adapter.setColumns(this.headerNames, this.headerCodes);
		this.adapter.setQueryType(4);
		this.listView.setAdapter(this.adapter);
	}

	private void initRefreshList() {
		this.refreshListView.setScrollingWhileRefreshingEnabled(true);
		// Only pulling from the end is enabled, so each refresh gesture means "load the next
		// page".
		this.refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		this.refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// With a known total, paging stops once pageEnd reaches it. For a total of 45,
				// pulls request 20 to 30, then 30 to 40, then 40 to 50; the next pull sees 50 ≥ 45
				// and only closes the spinner.
				if(totalCount==-1)
				{
					if(hasMoreData)
					{
						// Pages after the first are 10 rows long. requestStart moves to the old
						// pageEnd before pageEnd grows.
						pageSize = 10;
						requestStart = pageEnd;
						pageEnd=pageEnd+pageSize;
						requestData(false);
					}
					else
					{
						// When there is nothing left to load, the spinner is closed 100 ms later
						// through a Handler bound to the calling thread's looper.
						Handler mHandler = new Handler();
		                mHandler.postDelayed(new Runnable() {
		                    public void run()
		                    {
		                    	refreshListView.onRefreshComplete(true);
		                    }
		                    }, 100);
					}


				}
				else
				{
					if(pageEnd<totalCount)
					{
						pageSize=10;
						requestStart=pageEnd;
						pageEnd=pageEnd+pageSize;
						requestData(false);
					}
					else
					{
						Handler mHandler = new Handler();
		                mHandler.postDelayed(new Runnable() {
		                    public void run()
		                    {
		                    	refreshListView.onRefreshComplete(true);
		                    }
		                    }, 100);
					}

				}		

			}
		});
		// listView and adapter are created here, so this method must run before setupAdapter and
		// resetPaging.
		this.listView = this.refreshListView.getRefreshableView();
		
		this.adapter = new QueryListAdapter((BaseActivity) getActivity());
	}

	
	
	private void requestData(boolean clear) {
		// The packet code is the category as a string, such as "11908". It is filled with start,
		// page size, date range and cursor before the prepareRequest hook runs.
		TradePacket pack= TradeUtils.createPacket(category+"");
		pack.setInt("1206", this.requestStart);//请求位置
		pack.setInt("1277", this.pageSize);
		pack.setString("1022", this.startDateStr);
		pack.setString("1023", this.endDateStr);
		pack.setString("1972", primaryKey != null ? primaryKey : "");
		pack = prepareRequest(pack);
		CryptoPacket[] cryptoPackets = new CryptoPacket[]{new CryptoPacket(pack.toBytes())};
		request = new TradeRequest(cryptoPackets);
		// The clear flag travels as the request tag, and handleResponse reads it back to decide
		// whether to empty the adapter.
		request.setTag(Boolean.valueOf(clear));
		// Replacing the request field makes handleResponse ignore replies to any earlier request.
		registRequestListener(this.request);
		sendRequest(FundQueryFragment.this.request, true);
	}
	
	public void resetPaging() {
		this.requestStart = 0;
		// pageSize returns to 20 because pulls set it to 10. totalCount and hasMoreData are not
		// reset here; the next response overwrites them.
		this.pageSize = 20;
		this.pageEnd = 20;
		this.primaryKey = null;
		// Scrolls back to the top and clears the cursor so the reload starts from the first row.
		this.listView.setSelection(0);
	}
	
	public void reloadFromStart() {
		resetPaging();
		// clear is true, so the new first page replaces the rows already shown instead of being
		// appended.
		requestData(true);
	}
	
	public TradePacket prepareRequest(TradePacket outgoing) {
		// Hook for subclasses to add or change fields. The base version returns the packet
		// unchanged.
		return outgoing;
	}

	/**
	 * Hook called from the row action listeners with the built FundDetailVo. The base version does
	 * nothing.
	 */
	public void onRowFilled(FundDetailVo vo, DataRow row, String[] names, String[] colIDs) {
	}
	
	@Override
	public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
		super.handleResponse(aRequest, aResponse);
		// The spinner is closed on every response, including ones that are then ignored.
		refreshListView.onRefreshComplete(true);
		TradeResponse2 response = (TradeResponse2) aResponse;
		CryptoPacket cryptoPackets = response.getTradePack();
		if(CryptoPacket.checkConnected(cryptoPackets, getActivity())) {
			TradePacket pack = TradePacket.parse(cryptoPackets.getPayload());
			// Only the reply to the latest request is handled, so stale replies after a reload
			// cannot mix old rows in.
			if (aRequest == request) {
				if(pack.isSuccess()){
					boolean clearRows = (Boolean) aRequest.getTag();
					// Field 1289 is read on every successful reply, so a reply with -1 switches
					// paging to the hasMoreData rule.
					totalCount=pack.getInt("1289");
					int len=pack.getRowCount();
					if(totalCount==-1)
					{
						// With pageSize 10, a reply of 10 rows means more may follow. A reply of 7
						// rows ends paging.
						if(len==pageSize)
						{
							hasMoreData=true;
						}
						else
						{
							hasMoreData=false;
						}
					}
					if(len>0){
						// The cursor for the next request comes from the last row or the first
						// row, depending on AppConfig.isFlagOverride.
						if (AppConfig.isFlagOverride())
							primaryKey = pack.getString(len-1, "1972");
						else
							primaryKey = pack.getString(0, "1972");

						List<FundDetailVo> list = new ArrayList<FundDetailVo>();
						// Each row becomes a FundDetailVo, with every value passed through
						// TradeUtils.formatValue and blank results shown as "--".
						for (int i = 0; i < len; i++) {
							FundDetailVo vo = new FundDetailVo();
							vo.id = Functions.nonNull(pack.getString(i, "1090"));
							vo.title = Functions.nonNull(pack.getString(i, "1091"));
							if(category == 11908)
							{
								vo.type = Functions.nonNull(pack.getString(i, "1038"));
								vo.hint = Functions.nonNull(pack.getString(i, "1042"));
								Functions.nonNull(pack.getString(i, "1111"));
								Functions.nonNull(pack.getString(i, "1043"));
								String amount=pack.getString(i, "1093");
								if(TextUtils.isEmpty(amount)||DataUtils.parseIntSafe(amount)==0)
									Functions.nonNull(pack.getString(i, "1044"));
								vo.desc = Functions.nonNull(pack.getString(i, "1800"));
							}else{
								vo.type = Functions.nonNull(pack.getString(i, "1045"));
							}
							Functions.nonNull(pack.getString(i, "1026"));
							vo.optionNames = new String[columnCodes.length];
							for (int j = 0; j < columnCodes.length; j++) {
								String str=Functions.nonNull(pack.getString(i,columnCodes[j])).trim();
								String data = TradeUtils.formatValue(columnCodes[j],str);
								String originalData=data;
								if(originalData==null||originalData.equals(""))
									data="--";
								vo.optionNames[j] = columnNames[j] + ":  " + data;
							}
							vo.optionValues = new String[headerCodes.length];
							for (int j = 0; j < headerCodes.length; j++) {
								String str=Functions.nonNull(pack.getString(i,headerCodes[j])).trim();	
								String data = TradeUtils.formatValue(headerCodes[j],str);
								String originalData=data;
								if(originalData==null||originalData.equals(""))
									data="--";
								vo.optionValues[j] = headerNames[j] + "  " + data;
							}
							list.add(vo);
						}

						// Once rows exist, the list height changes to WRAP_CONTENT. The empty
						// branch switches it back to MATCH_PARENT so the no-record background
						// fills the area.
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
						if (params.height != FrameLayout.LayoutParams.WRAP_CONTENT) {
							params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
							listView.setLayoutParams(params);
						}
						// Reloads replace the current rows. Pull pages are appended at
						// requestStart.
						if (clearRows) {
							adapter.clear();
						}
						adapter.appendItems(pack, requestStart);
						adapter.notifyDataSetChanged();
						listView.setBackgroundColor(getResources().getColor(R.color.white));// 背景
					}
					else if (clearRows || requestStart == 0)
					{
						// With no rows on a first page the adapter is cleared. A later page that
						// comes back empty keeps the rows already shown.
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
						if (params.height == FrameLayout.LayoutParams.WRAP_CONTENT) {
							params.height = FrameLayout.LayoutParams.MATCH_PARENT;
							listView.setLayoutParams(params);
						}
						adapter.clear();
						listView.setBackgroundResource(R.drawable.norecord);// 背景
					}
				}else
				{
					// A failed reply only shows the server's message; the rows already listed stay
					// as they are.
					showMessage(pack.getMessage());
				}
			}
		}
	}
	
	@Override
	public void handleTimeout(NetRequest aRequest) {
		super.handleTimeout(aRequest);
		refreshListView.onRefreshComplete(true);
		// If a later page fails, pageEnd rolls back so the next pull asks for the same rows again.
		// For example, requestStart 20 with pageEnd 30 becomes pageEnd 20.
		if (aRequest == request && requestStart > 0) {
			pageEnd = requestStart;
		}
		// The error prompt appears only when this fragment's activity is the one AppContext
		// reports as current.
		if (getActivity() == AppContext.getInstance().getCurrentActivity()) {
			promptNetError(1);
		}
	}

	@Override
	public void netException(NetRequest aRequest, Exception e) {
		super.netException(aRequest, e);
		refreshListView.onRefreshComplete(true);
		// Same rollback as on timeout, so a retried pull re-requests the failed range.
		if (aRequest == request && requestStart > 0) {
			pageEnd = requestStart;
		}
		if (getActivity() == AppContext.getInstance().getCurrentActivity()) {
			promptNetError(9);
		}
	}
	
	@SuppressLint("ResourceAsColor") @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled, and requestCode is not checked. The picker returns dates
		// split by "-".
		switch (resultCode) {
		case 1:// 自定义返回
			Bundle bundle = data.getExtras();
			if (bundle != null) {				
				String startDateStr = bundle.getString("startdate");
				String endDateStr = bundle.getString("enddate");
				// The local variables shadow the fields, so the fields are written through
				// FundQueryFragment.this.
				FundQueryFragment.this.startDateStr = toCompactDate(startDateStr);
				FundQueryFragment.this.endDateStr = toCompactDate(endDateStr);
				reloadFromStart();
				showDateRange();
			}
			break;
		default:
			break;
		}
	}
	
	// 日期选择栏显示
	@SuppressLint("ResourceAsColor") 
	private void showDateRange() {
		// Requires eight-digit yyyyMMdd strings; shorter strings throw from substring. Parsing
		// drops leading zeros, so month 03 shows as 3.
		int sdy1 = Integer.parseInt(startDateStr.substring(0, 4));// 开始日期
		int sdm1 = Integer.parseInt(startDateStr.substring(4, 6));
		int sdd1 = Integer.parseInt(startDateStr.substring(6, 8));

		int edy2 = Integer.parseInt(endDateStr.substring(0, 4));// 结束日期
		int edm2 = Integer.parseInt(endDateStr.substring(4, 6));
		int edd2 = Integer.parseInt(endDateStr.substring(6, 8));
		dateShowText.setText(sdy1 + "-" + sdm1 + "-" + sdd1 + "ㅡ" + edy2 + "-" + edm2 + "-" + edd2);
		dateLayout.setVisibility(View.VISIBLE);
		// No preset button stays highlighted for a custom range. The host activity records tab -1
		// and the range, which requires the host to be FundNewFragmentActivity.
		FundQueryFragment.this.weekButton.setBackgroundResource(0);// 背景
		FundQueryFragment.this.weekButton.setTextColor(R.color.fundtxtcolor);// 字体颜色
		FundQueryFragment.this.oneMonthButton.setBackgroundResource(0);// 背景
		FundQueryFragment.this.oneMonthButton.setTextColor(R.color.fundtxtcolor);// 字体颜色
		FundQueryFragment.this.threeMonthButton.setBackgroundResource(0);// 背景
		FundQueryFragment.this.threeMonthButton.setTextColor(R.color.fundtxtcolor);// 字体颜色
		((FundNewFragmentActivity)this.getActivity()).currentTab = -1;
		((FundNewFragmentActivity)this.getActivity()).queryStartDate = startDateStr;
		((FundNewFragmentActivity)this.getActivity()).queryEndDate = endDateStr;
	}
	
	public void showContent(View content) {
		// A null view is ignored. Otherwise any earlier child is removed, so only one filter bar
		// is shown.
		if (content == null) {
			return;
		}
		contentLayout.setVisibility(View.VISIBLE);
		contentLayout.removeAllViews();
		contentLayout.addView(content, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	public void showDateFilter() {
		// Inflates the filter bar into contentLayout and creates the three preset buttons, the
		// calendar icon and the range bar. The buttons exist only after this runs.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_trade_search_layout, null);
		showContent(view);
		
		weekButton = (TextView) view.findViewById(R.id.week);
		oneMonthButton = (TextView) view.findViewById(R.id.one_month);
		threeMonthButton = (TextView) view.findViewById(R.id.three_month);
		DateRangeClickListener listener = new DateRangeClickListener();
		weekButton.setOnClickListener(listener);
		oneMonthButton.setOnClickListener(listener);
		threeMonthButton.setOnClickListener(listener);
		dateImage=(ImageView) view.findViewById(R.id.img_date);
		dateImage.setOnClickListener(listener);
		dateLayout = (LinearLayout) view.findViewById(R.id.ll_date);
		dateShowText = (TextView) view.findViewById(R.id.date_show_tv);
		// Under flag 8661 the three labels change to match the shorter ranges chosen in
		// DateRangeClickListener.
		if  (AppConfig.getFlag() == 8661) {
			weekButton.setText("近一周");
			oneMonthButton.setText("近半月");
			threeMonthButton.setText("近一月");
		}
	}
	
	/**
	 * Each preset sets a range ending today, highlights its button and resets the others, reloads
	 * from the start, hides the custom-range bar, and stores tab 0, 1 or 2 in the host activity.
	 */
	class DateRangeClickListener implements View.OnClickListener {
		@SuppressLint("ResourceAsColor") @Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.week) {
				startDateStr = TradeUtils.getDate(-6);// 七天
				endDateStr = TradeUtils.getDate(0);
				weekButton.setBackgroundResource(R.drawable.btn_blue_corner_selector);// 背景
				weekButton.setTextColor(0xFFFFFFFF);// 字体颜色
				oneMonthButton.setBackgroundResource(0);// 背景
				oneMonthButton.setTextColor(R.color.fundtxtcolor);// 字体颜色
				threeMonthButton.setBackgroundResource(0);// 背景
				threeMonthButton.setTextColor(R.color.fundtxtcolor);// 字体颜色
				reloadFromStart();
				dateLayout.setVisibility(View.GONE);
				((FundNewFragmentActivity)FundQueryFragment.this.getActivity()).currentTab = 0;
			} else if (id == R.id.one_month) {
				// Under flag 8661 the middle preset goes back 15 days instead of 30.
				if (AppConfig.getFlag() == 8661) {
					startDateStr = TradeUtils.getDate(-15);//半月
				} else {
					startDateStr=TradeUtils.getDate(-30);
				}
				endDateStr = TradeUtils.getDate(0);
				oneMonthButton.setBackgroundResource(R.drawable.btn_blue_corner_selector);// 背景

				oneMonthButton.setTextColor(0xFFFFFFFF);// 字体颜色
				weekButton.setBackgroundResource(0);// 背景
				weekButton.setTextColor(R.color.fundtxtcolor);// 字体颜色
				threeMonthButton.setBackgroundResource(0);// 背景
				threeMonthButton.setTextColor(R.color.fundtxtcolor);// 字体颜色
				reloadFromStart();
				dateLayout.setVisibility(View.GONE);
				((FundNewFragmentActivity)FundQueryFragment.this.getActivity()).currentTab = 1;
			} else if (id == R.id.three_month) {
				// Under flag 8661 the last preset goes back 30 days instead of 90.
				if (AppConfig.getFlag() == 8661) {
					startDateStr=TradeUtils.getDate(-30);//近一月
				} else {
					startDateStr=TradeUtils.getDate(-90);
				}
				endDateStr = TradeUtils.getDate(0);
				threeMonthButton.setBackgroundResource(R.drawable.btn_blue_corner_selector);// 背景
				threeMonthButton.setTextColor(0xFFFFFFFF);// 字体颜色
				weekButton.setBackgroundResource(0);// 背景
				weekButton.setTextColor(R.color.fundtxtcolor);// 字体颜色
				oneMonthButton.setBackgroundResource(0);// 背景
				oneMonthButton.setTextColor(R.color.fundtxtcolor);// 字体颜色
				reloadFromStart();
				dateLayout.setVisibility(View.GONE);
				((FundNewFragmentActivity)FundQueryFragment.this.getActivity()).currentTab = 2;
			} else if (id == R.id.img_date) {//自定义
				// Opens the date picker with the current range in yyyy-M-d form and request code
				// 1. onActivityResult handles the picked range when resultCode is 1.
				Intent etn = new Intent();
				etn.setClass(getActivity(), HistoryDateSelecteActivity.class);
				etn.putExtra("parm_sDate",toDisplayDate(startDateStr));
				etn.putExtra("parm_eDate",toDisplayDate(endDateStr));
				startActivityForResult(etn, 1);
			}
		}
	}
	
	private String toCompactDate(String date) {
		// Expects exactly three parts separated by "-"; fewer parts throw. The arithmetic pads
		// month and day: yyyy 2000, mm 1 and dd 2 give 20000000 + 100 + 2, which is 20000102.
		String[] array = date.split("-");
		int yyyy = Functions.toInt(array[0]);
		int mm = Functions.toInt(array[1]);
		int dd = Functions.toInt(array[2]);
		return String.valueOf(yyyy * 10000 + mm * 100 + dd);
	}

	private String toDisplayDate(String compactDate) {
		// Parses yyyyMMdd and reuses the same formatter with the new pattern, so zeros are
		// dropped: 20000102 becomes 2000-1-2. Unparseable input returns an empty string.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		try {
			Date date = format.parse(compactDate);
			format.applyPattern("yyyy-M-d");
			return format.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

}
