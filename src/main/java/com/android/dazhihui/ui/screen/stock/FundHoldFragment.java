/*
 * Requests a table of fund holdings for one stock and shows it in a TableLayoutGroup.
 * requestFundShare sends a protocol-2312 request carrying the stock code and starts the header's
 * refresh indicator. handleResponse decodes the reply into QueryTable rows, refills the table and
 * stops the indicator, as do the timeout and error callbacks. onCreateView must load the column
 * titles before replies are parsed, since every row is sized from them, and setCurrentPage
 * switches the table look and the background between the white and black themes.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.PageTheme;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 基金持股
 * 
 */
public class FundHoldFragment extends BaseFragment implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	protected String stockCode;
	protected String stockName;
	TableLayoutGroup tableGroup;
	private View rootView;
	private DzhHeader header;
	
	/**
	 * Filled from R.array.fund_table_header_3 in onCreateView; its length sets the size of every
	 * row array in handleResponse, which writes indices 0 to 6.
	 */
	private String[] headerTitles = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		stockCode = bundle.getString("code");
		stockName = bundle.getString("name");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fundshare_layout, null);
		tableGroup = (TableLayoutGroup) rootView.findViewById(R.id.fundshare_table);			
		headerTitles = getResources().getStringArray(R.array.fund_table_header_3);
		// Only pull-down loading is on: loadingUp sends the whole request again and loadingDown
		// does nothing.
		tableGroup.setContinuousLoading(false);
		tableGroup.setPullDownLoading(true);
		tableGroup.setHeaderColumn(headerTitles);
		tableGroup.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
			@Override
			public void loadingDown(int page) {
			}
			@Override
			public void loadingUp() {
				requestFundShare();
			}
		});
		// header may still be null here; requestFundShare checks for that before touching the
		// indicator.
		requestFundShare();
		return rootView ;
	}
	
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig item) {
		
	}

	@Override
	public void setCurrentPage(PageTheme page) {
		super.setCurrentPage(page);
		// Both null checks cover calls made before onCreateView has set these fields.
		if (tableGroup != null) {
			tableGroup.changeLookFace(page == PageTheme.WHITE ? LookFace.WHITE : LookFace.BLACK);
		}
		if (rootView == null) {
			return;
		}
		switch (page) {
		case WHITE:
			rootView.setBackgroundColor(0xfff3f3f7);
			break;
		case BLACK:
			rootView.setBackgroundColor(0xff111519);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean OnChildClick(View view) {
		return false;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	/** 请求数据 */
	final void requestFundShare() {
		// The request body is only the stock code string, and the request is registered with this
		// fragment before it is sent.
		PacketWriter request = new PacketWriter(2312);
		request.writeString(stockCode);
		BatchRequest netreq = new BatchRequest(request);
		this.registRequestListener(netreq);
		this.sendRequest(netreq);
		// The indicator starts only once getTitle has delivered a header; handleResponse,
		// handleTimeout and netException stop it.
		if (header != null) {
			header.setMoreRefresh(true);
			header.startRefresh();
		}
	}

	@Override
	public void onLoadData() {
		// Skips the request until the fragment is attached.
		if(isAdded())
			requestFundShare();
	}

	@Override
	public void handleResponse(NetRequest requ, NetResponse resp) {
		try{
		ResponsePacket r = (ResponsePacket)resp;
		if(r == null)
			return ;
		
		ResponsePacket.Payload response = r.getPayload();
		if(response == null || (response.protocol != 2312))
			return ;
		
		PacketReader reader = new PacketReader(response.data);
	
		int count = reader.readUnsignedShort();
		List<QueryTable> tables = new ArrayList<QueryTable>();
		
		for (int i = 0; i < count; i++) {
			// With fewer than seven titles the index writes below throw, the catch drops the whole
			// reply and finally still stops the indicator.
			String[] texts = new String[headerTitles.length];
			int[] textColors = new int[headerTitles.length];
			QueryTable table = new QueryTable();
			
			// Fields are read in wire order (two strings, then four ints), which differs from the
			// column order they are stored in.
			String jzd = reader.readString();
			texts[6] = jzd;
			textColors[6] = 0xffffffff;
												
			String name = reader.readString();
			texts[0] = name;
			textColors[0] = 0xffff9c00;
					
			// All four ints must be read even where a column is formatted from another value, or
			// the next row would start at the wrong offset.
			int jjNum = reader.readInt();
			int holdZB = reader.readInt();
			int jjpm = reader.readInt();
			int jjPrice = reader.readInt();
			
			texts[1] = String.valueOf(holdZB);
			textColors[1] = 0xffffffff;
			// Columns 2 and 3 show jjpm and jjPrice with two decimal places and a percent sign,
			// while columns 1 and 4 show holdZB and jjNum unformatted.
			texts[2] = NumberFormatter.formatDecimal(jjpm, 2)+"%";
			textColors[2] = 0xffffffff;
			texts[3] = NumberFormatter.formatDecimal(jjPrice, 2)+"%";
			textColors[3] = 0xffffffff;
			texts[4] = String.valueOf(jjNum);
			textColors[4] = 0xffffffff;
			// Column 5 is holdZB relative to jjNum as computed by QuoteFormatter.formatRatio.
			texts[5] = QuoteFormatter.formatRatio(holdZB, jjNum);
			textColors[5] = 0xffffffff;	
								
			table.data = texts;
			table.colors = textColors;
			// Column 6, the first string read from each row, also supplies the row code and its
			// only extra.
			table.code = Functions.formatCode(texts[6]);
			table.extras = new Object[] { texts[6] };
				
			tables.add(table);
								
		}
				
		// The table is cleared before the new rows are passed in, so a reload shows only the
		// latest reply.
		tableGroup.clearData();
		tableGroup.refreshData(tables, 0);
			
		reader.close();
		}catch (Exception e) {
			e.printStackTrace();;
		}finally {
			// Runs on every exit, including the early returns and caught exceptions, so a reply
			// always stops the indicator.
			if(header != null){
				header.stopRefresh();
			}
		}
		
		
	}

	@Override
	public void handleTimeout(NetRequest requ) {
		// After the base handling, stops the indicator that requestFundShare started.
		super.handleTimeout(requ);
		if (header != null) {
			header.stopRefresh();
		}
	}

	@Override
	public void netException(NetRequest requ, Exception excp) {
		// Same as the timeout path: base handling first, then the indicator is stopped.
		super.netException(requ, excp);
		if (header != null) {
			header.stopRefresh();
		}
	}
}
