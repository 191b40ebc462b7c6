/*
 * Stock search list driven by an EditText bound with bindSearchInput. onTextChanged stores the
 * text, and afterTextChanged sends a protocol 2939 request for it. Replies come through
 * handleResponse into handleQuoteData, which parses one of three layouts (2955, 2943 or 2939) into
 * the six parallel field arrays and posts message 1 to a ResultHandler. That handler builds or
 * refreshes a StockAdapter on the looper where onViewCreated ran, then reports the row count.
 * onCreateView must run before onViewCreated, which uses resultList, and setTouchController must
 * be called before the list is touched.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.widget.PricePopupPanel;
import com.android.dazhihui.util.Functions;

// 个股搜索列表
public class StockSearchFragment extends ScreenFragment implements TextWatcher, AdapterView.OnItemClickListener {
	/**
	 * Full codes sent in place of the "03" and "04" shortcut inputs.
	 */
	private static String SH_INDEX_CODE = "SH000001";
	private static String SZ_INDEX_CODE = "SZ399001";

	/**
	 * These six arrays are parallel and are always replaced together with the same length. The list
	 * shows them only once message 1 is handled, so clicks read the adapter's copies.
	 */
	private String[] pinyinAbbrs;
	private int[] stockTypes;
	private String[] stockNames;
	private String[] stockCodes;
	private boolean[] selfSelectedFlags;
	private boolean[] flagStates;

	/**
	 * Codes read from 2943 and 2939 replies; they are copied into stockCodes, which is what the
	 * list uses.
	 */
	private String[] lookupCodes;

	private ResultHandler resultHandler;
	/**
	 * Read only in the 2939 branch. Nothing here assigns it, so it stays 0 and that branch goes on
	 * to test searchMode.
	 */
	private int pageState;
	private String lastQuery;
	private int screenWidth;
	private StockAdapter adapter;
	/**
	 * Integer arithmetic scaled against a 320-pixel width: a width of 640 gives 200, and 360 gives
	 * 112 because 112.5 is truncated before the float conversion.
	 */
	private float itemWidthPercent;
	private PricePopupPanel touchController;
	/**
	 * Set to 3 by the constructor. Row clicks and the 2939 display path both act only in mode 3.
	 */
	private int searchMode;
	/**
	 * TextWatcher calls onTextChanged before afterTextChanged, so this holds the latest text when
	 * searchByInput runs.
	 */
	private CharSequence currentText;
	private View rootView;

	private ListView resultList;

	private EditText searchInput;
	private OnStockSelectListener stockSelectListener;
	private OnCountChangedListener countListener;

	public StockSearchFragment() {
		lastQuery = "";
		searchMode = 3;
	}

	/**
	 * Empty text sends nothing. "03" and "04" are replaced by index codes, and any other text is
	 * sent as typed.
	 */
	public void searchByInput() {
		if (currentText.length() > 0) {
			// "03" 和 "04" 分别是上证指数和深证成指的快捷输入
			if (currentText.toString().equals("03"))
				requestQuote(SH_INDEX_CODE);
			else if (currentText.toString().equals("04"))
				requestQuote(SZ_INDEX_CODE);
			else
				requestQuote(currentText.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		long l = System.currentTimeMillis();
		searchByInput();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		if (lookFace == null)
			return;
		switch (lookFace) {
		case WHITE:
			break;
		case BLACK:
			break;
		default:
			break;
		}

	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		// The response is cast to ResponsePacket without a check before its payload is parsed.
		ResponsePacket.Payload payload = ((ResponsePacket) response).getPayload();
		handleQuoteData(payload);
	}

	@Override
	public void handleTimeout(NetRequest request) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_search_stock, container, false);
		this.resultList = ((ListView) this.rootView.findViewById(R.id.searchstock_listview));
		return this.rootView;
	}

	@Override
	public void netException(NetRequest request, Exception exception) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter's own arrays, the rows on screen: a newer reply replaces
		// the fields before its message 1 hands them to the adapter.
		if (this.searchMode == 3)
			if (stockSelectListener != null)
				stockSelectListener.onStockSelected(this.adapter.names[position], this.adapter.stockCodes[position], this.adapter.stockTypes[position]);
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		this.currentText = text;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding to the current looper, normally the UI thread in onViewCreated, lets the list
		// and adapter be touched there whichever thread delivers network replies.
		resultHandler = new ResultHandler(Looper.myLooper());
		int i = getResources().getColor(R.color.theme_white_self_stock_label_name);
		this.screenWidth = AppConfig.getInstance().getScreenWidth();
		int j = AppConfig.getInstance().getScreenHeight();
		this.itemWidthPercent = (100 * this.screenWidth / 320);
		float f = getResources().getDisplayMetrics().density;
		SelfSelectedStockManager.getInstance();
		this.resultList.setOnItemClickListener(this);
		// Touching the list hides both keyboards through the panel. Returning false leaves the
		// touch to the ListView, so scrolling and item clicks still work.
		this.resultList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				StockSearchFragment.this.touchController.hideSoftInput();
				StockSearchFragment.this.touchController.hideKeyboardView();
				return false;
			}
		});
	}

	public void requestQuote(String keyword) {
		// The keyword is upper-cased before it is stored and written, so lastQuery always holds
		// the form that was sent.
		PacketWriter packetWriter = new PacketWriter(2939);
		lastQuery = keyword.toUpperCase();
		packetWriter.writeString(lastQuery.toUpperCase());
		BaseRequest request = new BatchRequest(packetWriter);
		request.setListener(this);
		NetworkManager.getInstance().sendRequest(request);
	}

	/**
	 * Null data is dropped. An empty 2939 reply posts message 2, which ResultHandler ignores, so
	 * the list keeps its previous rows.
	 */
	public void handleQuoteData(ResponsePacket.Payload payload) {
		byte[] revData = payload.data;
		int revProtocol = payload.protocol;
		if (revData == null) {
			return;
		}
		if ((revData.length == 0) && (revProtocol == 2939)) {
			Message message = Message.obtain(resultHandler, 2);
			resultHandler.sendMessage(message);
			return;
		}
		PacketReader packetReader = new PacketReader(revData);
		try {
			if (revProtocol == 2955) {
				// Three leading unsigned shorts are skipped before the entry count is read.
				packetReader.readUnsignedShort();
				packetReader.readUnsignedShort();
				packetReader.readUnsignedShort();
				int stockCount = packetReader.readUnsignedShort();
				// Entries are staged in local arrays and copied into the fields only after every
				// read succeeds, so a failure part way through leaves the shown list as it was.
				String[] codes = new String[stockCount];
				String[] abbrs = new String[stockCount];
				int[] types = new int[stockCount];
				String[] names = new String[stockCount];
				boolean[] selfFlags = new boolean[stockCount];
				int i = 0;
				while (i < stockCount) {
					// Each entry is laid out as code string, name string, one skipped byte, a type
					// byte and six skipped ints. Math.abs(i + 0) is just i, since i never goes
					// negative.
					codes[Math.abs(i + 0)] = packetReader.readString();
					names[Math.abs(i + 0)] = packetReader.readString();
					packetReader.readByte();
					int stockType = packetReader.readByte();
					types[i] = stockType;
					packetReader.readInt();
					packetReader.readInt();
					packetReader.readInt();
					packetReader.readInt();
					packetReader.readInt();
					packetReader.readInt();
					selfFlags[Math.abs(i + 0)] = SelfSelectedStockManager.getInstance()
							.isSelfStock(codes[Math.abs(i + 0)]);
					abbrs[Math.abs(i + 0)] = Functions.formatStockCode(codes[Math
							.abs(i + 0)]);
					i++;
				}
				stockCodes = codes;
				pinyinAbbrs = abbrs;
				stockTypes = types;
				stockNames = names;
				selfSelectedFlags = selfFlags;
				// Every entry's flag starts false; this layout carries no flag byte.
				flagStates = new boolean[stockCount];
				Message message = Message.obtain(resultHandler, 1);
				resultHandler.sendMessage(message);

			} else if (revProtocol == 2943) {
				// Each entry here is only a code string, a name string and a type byte.
				// lookupCodes is replaced before parsing, so a failed read leaves it new while the
				// other fields keep their old arrays.
				int stockCount = packetReader.readUnsignedShort();
				String[] names = new String[stockCount];
				String[] abbrs = new String[stockCount];
				lookupCodes = new String[stockCount];
				int[] types = new int[stockCount];
				boolean[] selfFlags = new boolean[stockCount];
				int parsedCount = 0;
				// parsedCount and i advance together, so parsedCount equals stockCount when the loop
				// ends.
				for (int i = 0; i < stockCount ; parsedCount++,i++) {
					String stockCode = packetReader.readString();
					String stockName = packetReader.readString();
					int stockType = packetReader.readByte();
					lookupCodes[parsedCount] = stockCode;
					names[parsedCount] = stockName;
					abbrs[parsedCount] = Functions.formatStockCode(lookupCodes[parsedCount]);
					selfFlags[parsedCount] = SelfSelectedStockManager.getInstance().isSelfStock(lookupCodes[parsedCount]);
					types[parsedCount] = stockType;
				}
				// Fresh arrays are allocated and filled rather than reusing the old ones, so an
				// adapter still holding the old arrays is never written to. flagStates stays all
				// false.
				stockNames = new String[parsedCount];
				pinyinAbbrs = new String[parsedCount];
				stockTypes = new int[parsedCount];
				stockCodes = new String[parsedCount];
				selfSelectedFlags = new boolean[parsedCount];
				flagStates = new boolean[parsedCount];
				System.arraycopy(names, 0, this.stockNames, 0, parsedCount);
				System.arraycopy(abbrs, 0, this.pinyinAbbrs, 0, parsedCount);
				System.arraycopy(types, 0, this.stockTypes, 0, parsedCount);
				System.arraycopy(lookupCodes, 0, this.stockCodes, 0, parsedCount);
				System.arraycopy(selfFlags, 0, this.selfSelectedFlags, 0, parsedCount);
				Message message = Message.obtain(resultHandler, 1);
				resultHandler.sendMessage(message);
				// Returning here skips the shared tail, so a good 2943 reply never posts message
				// 2.
				packetReader.close();
				return;

			} else if (revProtocol == 2939) {
				// A single-record reply: code, name, a type byte, a skipped byte, a skipped
				// unsigned short, five skipped ints and a flag byte. All reads finish before any
				// field is replaced.
				String stockCode = packetReader.readString();
				String stockName = packetReader.readString();
				int stockType = packetReader.readByte();
				packetReader.readByte();
				packetReader.readUnsignedShort();
				packetReader.readInt();
				packetReader.readInt();
				packetReader.readInt();
				packetReader.readInt();
				packetReader.readInt();
				int iFlag = packetReader.readByte();
				lookupCodes = new String[1];
				lookupCodes[0] = stockCode;
				stockNames = new String[1];
				pinyinAbbrs = new String[1];
				stockTypes = new int[1];
				stockCodes = new String[1];
				selfSelectedFlags = new boolean[1];
				flagStates = new boolean[1];
				stockNames[0] = stockName;
				stockCodes[0] = stockCode;
				stockTypes[0] = stockType;
				pinyinAbbrs[0] = Functions.formatStockCode(stockCode);
				selfSelectedFlags[0] = SelfSelectedStockManager.getInstance().isSelfStock(stockCode);
				// True only when the flag byte is exactly 1.
				flagStates[0] = (iFlag == 1);
				// With pageState nonzero, or with searchMode 3, the single row is shown at once.
				// Otherwise control falls to the tail, where the fields hold the new row but the
				// list is not refreshed until a later message 1.
				if (pageState != 0) {
					Message message = Message.obtain(resultHandler, 1);
					resultHandler.sendMessage(message);
					packetReader.close();
					return;
				}
				try {
					if (searchMode == 3) {
						Message message = Message.obtain(resultHandler, 1);
						resultHandler.sendMessage(message);
						packetReader.close();
						return;
					}
				} catch (Exception exception) {
					// If the mode check throws, message 1 is still posted, and control then
					// continues to the shared tail.
					Message message = Message.obtain(resultHandler, 1);
					resultHandler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached by unknown protocols, parse failures and the 2939 path that shows nothing.
		// Message 2 changes nothing on screen.
		packetReader.close();
		Message message = Message.obtain(resultHandler, 2);
		resultHandler.sendMessage(message);
	}

	public void setTouchController(PricePopupPanel panel) {
		this.touchController = panel;
		// Shows the panel as soon as it is set. The list's touch listener calls into it, so it
		// must be set before the list can be touched.
		this.touchController.show();
	}

	public void bindSearchInput(EditText searchInput) {
		this.searchInput = searchInput;
		// Registers this fragment as the text watcher, so each later edit sends a search request.
		this.searchInput.addTextChangedListener(this);
	}

	public void setStockSelectListener(OnStockSelectListener listener) {
		this.stockSelectListener = listener;
	}

	public void setCountListener(StockSearchFragment.OnCountChangedListener listener) {
		this.countListener = listener;
	}

	// 接受列表点击选中返回 的值
	public static interface OnStockSelectListener {
		public abstract void onStockSelected(String name, String code, int type);
	}

	// 列表数的改变
	public static interface OnCountChangedListener {
		public abstract void onCountChanged(int stockCount);
	}

	// 个股数据设配
	class StockAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private String[] codes;
		private String[] names;
		private String[] stockCodes;
		private int[] stockTypes;

		/**
		 * Codes and names are shown; stockCodes and stockTypes are kept for clicks. The self-selected
		 * flags are accepted but ignored here and in updateData.
		 */
		public StockAdapter(String[] codes, String[] names, boolean[] selfSelectedFlags, String[] stockCodes, int[] stockTypes) {
			this.codes = codes;
			this.names = names;
			this.stockCodes = stockCodes;
			this.stockTypes = stockTypes;
			this.inflater = LayoutInflater.from(StockSearchFragment.this.getContext());
		}

		public void updateData(String[] codes, String[] names, boolean[] selfSelectedFlags, String[] stockCodes, int[] stockTypes) {
			this.codes = codes;
			this.names = names;
			this.stockCodes = stockCodes;
			this.stockTypes = stockTypes;
			notifyDataSetChanged();
			// Both notifications are sent, so the ListView drops its current state and rebuilds
			// every row from the new arrays.
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			// The row count comes from the formatted-code array. All four arrays are replaced
			// together with the same length, so indexes line up.
			return this.codes.length;
		}

		@Override
		public Object getItem(int position) {
			return this.codes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StockSearchFragment.StockAdapter.ViewHolder holder;
			if (convertView == null) {
				// New rows are inflated without a parent. Recycled rows reuse the ViewHolder
				// stored in their tag, which skips the findViewById lookups.
				convertView = this.inflater.inflate(R.layout.profit_stocks_lv_item, null);
				holder = new ViewHolder();
				holder.codeView = ((TextView) convertView.findViewById(R.id.tv_code));
				holder.nameView = ((TextView) convertView.findViewById(R.id.tv_name));
				convertView.setTag(holder);
			} else {
				holder = (StockSearchFragment.StockAdapter.ViewHolder) convertView.getTag();
			}
			// The first column shows the code formatted by Functions.formatStockCode, not the raw
			// stockCodes entry.
			holder.codeView.setText(this.codes[position]);
			holder.nameView.setText(this.names[position]);
			return convertView;
		}

		class ViewHolder {
			TextView codeView;
			TextView nameView;

			public ViewHolder() {
			}
		}
	}

	// 数据处理器
	class ResultHandler extends Handler {
		public ResultHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only message 1 changes the list; message 2 marks an empty or failed reply and is
			// ignored.
			if (msg.what != 1)
				return;

			// The adapter is created and attached on the first message 1. Every later message
			// passes the current field arrays through updateData.
			if (StockSearchFragment.this.adapter == null) {
				StockSearchFragment.this.adapter = new StockSearchFragment.StockAdapter(StockSearchFragment.this.pinyinAbbrs, StockSearchFragment.this.stockNames, StockSearchFragment.this.selfSelectedFlags, StockSearchFragment.this.stockCodes, StockSearchFragment.this.stockTypes);
				StockSearchFragment.this.resultList.setAdapter(StockSearchFragment.this.adapter);
			} else {
				StockSearchFragment.this.adapter.updateData(StockSearchFragment.this.pinyinAbbrs, StockSearchFragment.this.stockNames, StockSearchFragment.this.selfSelectedFlags, StockSearchFragment.this.stockCodes, StockSearchFragment.this.stockTypes);
			}
			if (StockSearchFragment.this.countListener != null)
				StockSearchFragment.this.countListener.onCountChanged(StockSearchFragment.this.pinyinAbbrs.length);
		}
	}

}
