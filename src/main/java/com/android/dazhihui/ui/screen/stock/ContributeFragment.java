/*
 * Fetches two lists of contribution items for one stock and shows them in a ContributeView. Each
 * load (onResume, onLoadData or resumeAutoRequest) sends two protocol-2929 requests that differ
 * only in a flag byte and carry tags 0 and 1. handleResponse parses each reply into ContributeItem
 * objects and passes them to setMinContrs for tag 0 or setMaxContrs for any other tag. The stock
 * code and name come from the fragment arguments in onCreate, and contributeView must already
 * exist when replies arrive because the parser writes to it.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.ui.model.stock.ContributeItem;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.PageTheme;
import com.android.dazhihui.ui.widget.ContributeView;
import com.android.dazhihui.R;

import java.util.Vector;

/** 主力贡献Fragment */
public class ContributeFragment extends BaseFragment implements ResponseListener {
	/**
	 * Read from the "code" argument; loadContributeData takes its first two characters, so it must
	 * hold at least two.
	 */
	private String stockCode;
	private String stockName;
	StockChartScreen chartScreen;
	private View rootView;
	private ContributeView contributeView;
	private ScrollView scrollView;

	/**
	 * Each request is written field by field: the first two characters of stockCode as single
	 * bytes, a flag byte, then the shorts 0 and 20; both go through the shared NetworkManager with
	 * this fragment as listener.
	 */
	private void loadContributeData() {
		// 两个请求以标记0和1区分，对应响应中的两组数据
		PacketWriter request =  new PacketWriter();;
		request = new PacketWriter(2929);		
		byte[] b = stockCode.substring(0, 2).getBytes();
		request.writeByte(b[0]);
		request.writeByte(b[1]);
		request.writeByte(0);
		request.writeShort(0);
		request.writeShort(20);
		BatchRequest req1 = new BatchRequest(request);
		req1.setTag(0);
		req1.setListener(this);
		NetworkManager.getInstance().sendRequest(req1);
		// Second request, with flag byte 1 and tag 1; handleResponse sends its rows to
		// setMaxContrs.
		request = new PacketWriter(2929);
		b = stockCode.substring(0, 2).getBytes();
		request.writeByte(b[0]);
		request.writeByte(b[1]);
		request.writeByte(1);
		request.writeShort(0);
		request.writeShort(20);
		req1 = new BatchRequest(request);
		req1.setTag(1);		
		req1.setListener(this);
		NetworkManager.getInstance().sendRequest(req1);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so no layout params from container are applied to the root.
		rootView = inflater.inflate(R.layout.contribute_layout, null);
		scrollView = (ScrollView) rootView.findViewById(R.id.contribute_scrollview);
		contributeView = (ContributeView) rootView.findViewById(R.id.tline_contr);
		contributeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});	
		return rootView ;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArgs();
		stockCode = bundle.getString("code");
		stockName = bundle.getString("name");
		
		// The host activity must be a StockChartScreen, otherwise this cast throws
		// ClassCastException.
		chartScreen = (StockChartScreen) getActivity();
	}

	@Override
	public void resumeAutoRequest() {
		loadContributeData() ;
	}

	@Override
	public void onLoadData() {
		loadContributeData() ;
	}

	@Override
	public View createView() {
		// Returns the scroll view found in onCreateView, which is null until that method has run.
		return scrollView ;
	}

	@Override
	public void handleResponse(NetRequest requ, NetResponse response) {
		// Every reply is assumed to be a ResponsePacket. Packets of another type, or with no data,
		// are dropped.
		ResponsePacket r = (ResponsePacket)response;
		ResponsePacket.Payload rp = r.getPayload();
		byte[] data = rp.data;
		if (data == null || (rp.protocol != 2929)){
			return;
		}
		PacketReader reader = new PacketReader(data);		
		// Reply layout: an unsigned short row count, then per row two strings, an int and a short,
		// read in exactly this order.
		int count = reader.readUnsignedShort();
		Vector<ContributeItem> vc = new Vector<ContributeItem>();
		for(int i=0;i<count;i++){
			String date = reader.readString();
			String val = reader.readString();
			// The int is formatted with two decimal places.
			String num = QuoteFormatter.formatDecimal(reader.readInt(), 2);
			// The short is offset by 10000 and given as a ratio over 10000, so a raw 250 is passed
			// as 10250 over 10000 and a raw -300 as 9700 over 10000.
			String percent = QuoteFormatter.formatRatio(reader.readShort()+10000,10000);
			
			ContributeItem item = new ContributeItem(date,val,percent,num) ;
			vc.add(item);
			
		}
		
		// Each reply updates only the list chosen by its request's tag.
		if((Integer)requ.getTag() != 0){
			contributeView.setMaxContrs(vc) ;
		} else{
			contributeView.setMinContrs(vc) ;	
		}
			
		reader.close();
	}

	@Override
	public void handleTimeout(NetRequest requ) {
		
	}

	@Override
	public void netException(NetRequest requ, Exception excp) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		if(AppContext.getInstance().getPageTheme() == PageTheme.WHITE){
			rootView.setBackgroundColor(getResources().getColor(R.color.white));
		} else {
			// The dark theme uses a fixed color value instead of a resource.
			rootView.setBackgroundColor(0xff111519) ;
		}
		
		// Resets the view, then sends both requests again on every resume.
		contributeView.reset() ;
		loadContributeData() ;
	}
	
}
