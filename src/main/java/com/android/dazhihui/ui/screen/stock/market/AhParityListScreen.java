/*
 * Shows a paged, sortable table of paired H-share and A-share quotes, fetched with protocol 2998
 * packets of 30 rows each. onCreateView inflates the layout and initTableView wires the table's
 * loading, scrolling, header, row and cell-drawing callbacks. refresh, onResume, show and header
 * clicks all go through loadData, which sends a one-off request and re-arms the periodic auto
 * request from the same start offset. handleResponse decodes each reply into rows and merges them
 * into the table at the offset stored as the request's tag. Sort state is shared by the header
 * click handler and both packet builders.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock2998Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.PlateListScreen;
import com.android.dazhihui.ui.widget.ColumnOffsetUtil;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 市场->AH股比价
 *
 */
public class AhParityListScreen extends MarketBaseScreen {

	/**
	 * 排序id
	 */
	private int sortColumnId = 1;
	/**
	 * Toggled between 1 and 0 and written into every request; the table is told to show the
	 * opposite direction whenever this is not 1.
	 */
	private byte sortOrder = 1;
	private String[] tableHeaders;

	/**
	 * Maps a table column index to a sort id: only column 3 maps to 1, the rest map to 0.
	 */
	private static final int[] sequenceIds = { 0, 0, 0, 1 };

	/**
	 * 第一次加载
	 */
	private boolean firstLoad = true;

	/**
	 * 表格控件
	 */
	private TableLayoutGroup tableLayout;

	/**
	 * 当前排序列
	 */
	int sortColumnIndex = 1;

	public static AhParityListScreen newInstance(Bundle bundle) {
		AhParityListScreen fragment = new AhParityListScreen();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ah_parity_list_fragment_tablelayout, null);
		initTableView();

		return rootView;
	}

	@Override
	public void changeType(int nType) {
	}

	@Override
	public void refreshScreen(boolean reqFocus) {
		if (rootView != null && reqFocus) {
			rootView.scrollTo(0, 0);
		}
		refresh();
	}

	/** 可隐藏的提示栏 */
	private View infoLayout;
	private TextView infoText;
	private ImageView infoCloseButton;

	/**
	 * Static, so once the user closes the info bar it stays hidden for every instance created
	 * later in the same process.
	 */
	public static boolean infoBarVisible = true;

	/**
	 * 设置自动刷新请求
	 */
	private void startAutoRequest(int begin) {

		// Packet body is start offset (short), row count (short), then sort order (byte), the same
		// layout loadData writes.
		PacketWriter packet = new PacketWriter(2998);
		packet.writeShort(begin);// 起始位置
		packet.writeShort(30);// 请求个数
		packet.writeByte(sortOrder);
		packet.setTag("市场-自动包-AH股价--begin=" + begin);

		BaseRequest autoRequest = new BatchRequest(packet);
		// The start offset rides along as the tag; handleResponse uses it to place the rows and to
		// decide whether more can be loaded.
		autoRequest.setTag(begin);
		registRequestListener(autoRequest);
		int time = ConfigManager.getInstance().getAutoRefreshSeconds();

		// A configured value of 0 falls back to 5 seconds; for example 3 gives a period of 3000
		// ms.
		if (time == 0) {
			time = 5;
		}
		setAutoRequestPeriod(time * 1000);
		setAutoRequest(autoRequest);
	}

	/**
	 * 初始化表格控件
	 */
	public void initTableView() {
		final FragmentActivity activityContext = getActivity();
		// Without a view and an attached activity nothing is wired and tableLayout stays null, a
		// case that refresh and handleResponse both check.
		if (rootView == null || activityContext == null) {
			return;
		}

		infoLayout = rootView.findViewById(R.id.info_ll);
		infoText = (TextView) rootView.findViewById(R.id.info_tv);
		infoCloseButton = (ImageView) rootView.findViewById(R.id.info_close);
		if (!infoBarVisible) {
			infoLayout.setVisibility(View.GONE);
		}
		infoCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				infoLayout.setVisibility(View.GONE);
				infoBarVisible = false;
			}
		});

		tableLayout = (TableLayoutGroup) rootView.findViewById(R.id.tablelayout);
		tableLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		tableHeaders = getResources().getStringArray(R.array.ah_module_table_header);
		getResources().getDimension(R.dimen.dip17);
		textSize = getResources().getDimension(R.dimen.dip15);
		smallTextSize = getResources().getDimension(R.dimen.font_smallest);

		// Search starts at index 1, so column 0 is never chosen; with the default sortColumnId of
		// 1, indexes 1 and 2 hold 0 and index 3 matches, giving sortColumnIndex 3. With no match
		// the index keeps its previous value.
		if (sortColumnId != 0) {
			for (int i = 1; i < sequenceIds.length; i++) {
				if (sortColumnId == sequenceIds[i]) {
					sortColumnIndex = i;
					break;
				}
			}
		}

		tableLayout.setContinuousLoading(true);
		tableLayout.setFirstColumnAlign(Paint.Align.LEFT);
		tableLayout.setColumnAlign(Paint.Align.CENTER);
		tableLayout.setColumnClickable(new boolean[] { false, false, false, true });
		tableLayout.setColumnDrawable(new boolean[] { false, true, true, false });
		tableLayout.setHeaderColumn(tableHeaders);
		tableLayout.setSortColumn(sortColumnIndex, sortOrder != 1);
		tableLayout.setColumnClickable(new boolean[] { false, true, false, false });

		/** 加载监听器 */
		tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
			@Override
			public void loadingDown(int lastVisiblePosition) {
				// Paging down fetches from the last visible position without showing the refresh
				// indicator.
				loadData(lastVisiblePosition, false);

			}

			@Override
			public void loadingUp() {
				loadData(0, false);
			}
		});

		/** 滚动监听器 */
		tableLayout.setOnContentScrollChangeListener(new TableLayoutGroup.ContentScrollListener() {
			@Override
			public void onScrollYChange(int lastVisiblePosition, int newVisibleHeight) {
				// Scrolling only retargets the periodic request to the new window; nothing is sent
				// right away.
				startAutoRequest(lastVisiblePosition);
			}

			@Override
			public int leadingColumnOffset(int newVisibleHeight) {
				return ColumnOffsetUtil.leadingColumnOffset(this, newVisibleHeight);
			}
		});

		/** 可以点击 */
		tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

			@Override
			public void onTableHeaderClick(int column) {
				// Clicking the current sort id flips the order between 1 and 0; a different id
				// becomes current with order 1. Columns 0 to 2 all yield id 0, so from the default
				// id 1 a click on column 1 switches to id 0, order 1. The table is then cleared
				// and reloaded from row 0.
				int i = getSequenceIdByColumn(column);
				if (sortColumnId == i) {
					sortOrder = (byte) (sortOrder == 0 ? 1 : 0);
				} else {
					sortColumnId = i;
					sortOrder = 1;
				}
				tableLayout.setSortColumn(column, sortOrder != 1);
				tableLayout.clearData();
				loadData(0, true);
			}

			@Override
			public void onTableRowClick(TableLayoutGroup.TableRow2 row, int column) {
				// Every loaded row becomes a StockVo so the chart can page through the list; the
				// clicked row is found by identity and index 0 is used if it is not found.
				// extras[0] holds the H-share code.
				List<TableLayoutGroup.TableRow2> rows = tableLayout.getDataModel();
				int stockIndex = 0;
				Vector<StockVo> stockList = new Vector<StockVo>();
				for (int i = 0; i < rows.size(); i++) {
					if (rows.get(i) == row) {
						stockIndex = i;
					}
					TableLayoutGroup.TableRow2 r = rows.get(i);
					stockList.add(new StockVo(r.data[0], (String) r.extras[0], r.stockType, r.unusual));
				}
				Bundle bundle = new Bundle();
				StockVo vo = stockList.get(stockIndex);
				// Codes starting with "BI" open the plate list screen, titled with the row's name,
				// instead of a stock chart.
				if (!TextUtils.isEmpty(vo.getCode()) && vo.getCode().startsWith("BI")) {
					MarketVo market = new MarketVo(vo.getName(), false, false, -1);
					bundle.putString("code", vo.getCode());
					bundle.putParcelable("market_vo", market);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(getActivity(), PlateListScreen.class);
					startActivity(intent);
				} else {
					bundle.putParcelable("stock_vo", stockList.get(stockIndex));
					StockNavigator.openStockChart(getActivity(),
							stockList, stockIndex,
							bundle);
				}
			}

			@Override
			public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
			}

			@Override
			public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int rowIndex, int column) {
				// Only column 1 reacts; it opens the chart for the A-share code held in extras[1].
				if (column != 1) {
					return;
				}
				List<TableLayoutGroup.TableRow2> rows = tableLayout.getDataModel();
				int stockIndex = 0;
				Vector<StockVo> stockList = new Vector<StockVo>();
				for (int i = 0; i < rows.size(); i++) {
					if (rows.get(i) == row) {
						stockIndex = i;
					}
					TableLayoutGroup.TableRow2 r = rows.get(i);
					stockList.add(new StockVo(r.data[0], (String) r.extras[1], r.stockType, r.unusual));
				}
				Bundle bundle = new Bundle();
				bundle.putParcelable("stock_vo", stockList.get(stockIndex));
				StockNavigator.openStockChart(getActivity(),
						stockList, stockIndex,
						bundle);
			}
		});

		/** 绘画回调 */
		tableLayout.setOnDrawContentCellCallBack(new TableLayoutGroup.OnDrawCellCallBack() {

			@Override
			public void drawCell(Canvas canvas, Paint paint, Rect rect, String text, int color) {
				canvas.save();
				// Only texts containing "#" are drawn here, split into a top and a bottom line;
				// limit -1 keeps an empty trailing part. Both lines are right-aligned at three
				// quarters of the original cell width. Example after the 10-pixel inset on each
				// side: height 100, textSize 30, smallTextSize 20 gives h = 16, so the lines sit
				// at top+16 and top+62.
				if (text.contains("#")) {
					String top = text.split("#", -1)[0];
					String bottom = text.split("#", -1)[1];
					int left = rect.left + rect.width() * 3 / 4;
					rect.left += 10;
					rect.top += 10;
					rect.right -= 10;
					rect.bottom -= 10;
					paint.setFakeBoldText(false);
					paint.setColor(color);
					paint.setTextSize(textSize);
					int h = (int) (rect.height() - textSize - smallTextSize) / 3;
					tableLayout.drawText(top, left, rect.top + h, Paint.Align.RIGHT, canvas, paint);
					paint.setTextSize(textSize);
					tableLayout.drawText(bottom, left, rect.top + 2 * h + (int) textSize, Paint.Align.RIGHT, canvas, paint);
				}
				canvas.restore();
			}
		});
		// Applies the current theme now that the views it colours exist.
		changeLookFace(mLookFace);
	}

	/**
	 * Keeps the one-off request in stockRequest, sends it at once, then points the periodic
	 * request at the same start offset. A true isJustInit starts the refresh indicator, which
	 * handleResponse ends in its finally block.
	 */
	private void loadData(int begin, boolean isJustInit) {
		PacketWriter packet = new PacketWriter(2998);
		packet.writeShort(begin);
		packet.writeShort(30);
		packet.writeByte(sortOrder);
		packet.setTag("市场-AH股价--begin=" + begin);
		stockRequest = new BatchRequest(packet);
		stockRequest.setTag(begin);
		registRequestListener(stockRequest);
		sendRequest(stockRequest);
		startAutoRequest(begin);
		if (isJustInit) {
			onRefreshStarted();
		}
	}

	/**
	 * Out-of-range columns map to sort id 0.
	 */
	private int getSequenceIdByColumn(int column) {
		if (column >= 0 && column < sequenceIds.length) {
			return sequenceIds[column];
		}
		return 0;
	}

	BatchRequest stockRequest;

	@Override
	public void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		if (face == null || getActivity() == null) {
			return;
		}
		switch (face) {
			case WHITE: {
				// rootView being set implies initTableView ran, which is what makes tableLayout,
				// infoLayout and infoText usable here.
				if (rootView != null) {
					tableLayout.setBackgroundColor(
							getActivity().getResources().getColor(R.color.theme_white_market_list_bg));
					tableLayout.changeLookFace(face);
					infoLayout.setBackgroundColor(
							getActivity().getResources().getColor(R.color.theme_white_market_list_bg));
					infoText.setTextColor(0xff666666);
				}
				break;
			}
			case BLACK: {
				if (rootView != null) {
					tableLayout.setBackgroundColor(
							getActivity().getResources().getColor(R.color.theme_black_market_list_bg));
					tableLayout.changeLookFace(face);
					infoLayout.setBackgroundColor(
							getActivity().getResources().getColor(R.color.theme_black_market_list_bg));
					infoText.setTextColor(0xff7c8794);
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void handleResponse(final NetRequest request, NetResponse response) {
		try {
			ResponsePacket resp = (ResponsePacket) response;
			if (resp == null)
				return;
			ResponsePacket.Payload data = resp.getPayload();
			if (data == null)
				return;
			if (data.protocol == 2998) {
				if (data.data == null || tableLayout == null)
					return;
				PacketReader reader = new PacketReader(data.data);
				// Reply header is the total row count, the start offset (skipped), then the number
				// of records that follow.
				int total = reader.readUnsignedShort();
				reader.readUnsignedShort(); // 起始位置
				int count = reader.readUnsignedShort(); // 记录数
				// More can be loaded when tag plus count is below total and either a full page of
				// 30 came back or tag plus 30 is below total. Example: tag 0, count 30, total 75
				// gives true; tag 60, count 15, total 75 gives false; a null tag always gives
				// false.
				boolean hasMore = ((request.getTag() != null && (int) request.getTag() + count < total)) &&
						((count >= 30) ||
								(int) request.getTag() + 30 < total);
				tableLayout.setLoadingDown(hasMore);
				// One value object is reused and re-decoded for each record.
				Stock2998Vo vo = new Stock2998Vo();
				List<TableLayoutGroup.TableRow2> list = new ArrayList<TableLayoutGroup.TableRow2>();
				for (int i = 0; i < count; i++) {
					TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
					String[] tableContent = new String[tableHeaders.length];
					int[] color = new int[tableHeaders.length];
					// A failed decode drops the whole batch, including rows already built; the
					// finally block still runs.
					if (!vo.decode(reader)) {
						reader.close();
						return;
					}
					vo.getData(tableHeaders, tableContent, color);
					row.data = tableContent;
					row.colors = color;
					int market = Functions.getMarketType(vo.codeH);
					row.market = String.valueOf(market);
					row.isStock = true;
					// Order [H code, A code] is what the row and column click handlers index into.
					row.extras = new Object[] { vo.codeH, vo.codeA };
					list.add(row);
				}
				reader.close();
				// Rows from a request without a tag are decoded but never shown.
				if (request.getTag() != null) {
					tableLayout.refreshData(list, (int) request.getTag());
					// Only the first successful load scrolls horizontally to the sort column.
					if (firstLoad) {
						tableLayout.scrollToColumn(sortColumnIndex);
					}
					firstLoad = false;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early returns above, so the refresh indicator is
			// always ended.
			onRefreshFinished();
		}

	}

	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
	}

	@Override
	public void netException(NetRequest request, Exception e) {
		super.netException(request, e);
	}

	private float textSize;
	private float smallTextSize;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		refresh();
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void refresh() {
		super.refresh();
		// Reloads from the first visible row so the user's position is kept; before the table
		// exists it starts from row 0.
		if (tableLayout != null) {
			loadData(tableLayout.getContentVisibleBeginPosition(), true);
		}else{
			loadData(0, true);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void show() {
		// Data is requested before the base class handles showing the screen.
		refresh();
		super.show();
	}

}
