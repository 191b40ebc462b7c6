/*
 * Lets the user rank a list of new-share entries by priority and submit the ranking. A query
 * packet is sent when the view is created and again on show(), and its rows become PriorityItem
 * objects that PriorityListAdapter keeps sorted by priority with unset entries last. Every row's
 * Spinner uses one shared adapter whose entries are a blank plus 1 up to the row count, and a
 * PositionSelectedListener writes the chosen index back into that row's item, index 0 meaning
 * unset. The submit button checks that every item has a distinct non-zero priority, shows a
 * confirm dialog, then sends all rows in one table packet and re-queries on success.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog.ConfirmListener;

import java.util.Hashtable;
import java.util.LinkedList;

public class PriorityFragment extends DelegateFragment {
	
	// 未设置优先级，对应下拉框中的空白项
	private static int unsetPriority;
	/**
	 * Non-null once onCreateView has run; show() relies on this to skip querying before the view
	 * exists.
	 */
	private View rootView;
	private ListView listView;
	private Button submitButton;
	private PriorityListAdapter listAdapter;
	/**
	 * Spinner labels, with index 0 blank and index i the text of i; built in getView together with
	 * the shared spinner adapter and also read by submitPriorities and showConfirmDialog to turn a
	 * priority into its label.
	 */
	private String[] priorityNames;
	/**
	 * Shared by the rows of this instance. It is reset to null whenever a new list adapter is
	 * built, so that its size follows the new row count.
	 */
	private SpinnerArrayAdapter<String> sharedSpinnerAdapter;
	
	/**
	 * Kept so handleResponse can tell query replies from submit replies by reference.
	 */
	private TradeRequest queryRequest;
	private TradeRequest submitRequest;
	
	/**
	 * Read from the type argument in initViews; 0x2000 relabels the name and code columns and adds
	 * field 1026 to the query, and -1 means no argument was given.
	 */
	private int businessType = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_newshare_prioritysetting_layout, container, false);
		// Reset before initViews so a newly created view gets wired up instead of being skipped by
		// the guard.
		viewInitialized = false;
		initViews(rootView);
		// The list is fetched as soon as the view exists; show() fetches it again on later
		// displays.
		requestQueryList();
		return rootView;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void beforeHidden() {
		super.beforeHidden();
	}
	
	@Override
	public void show() {
		super.show();
		// show() can be called before onCreateView; without a view there is no list to fill, so no
		// query is sent.
		if (rootView != null) {
			requestQueryList();
		}
	}
	
	/**********************************************************************************************     
	 *    界面相关部分 
	 ***********************************************************************************************/
	
	private boolean viewInitialized;
	
	private void initViews(View rootView) {
		// Guards against wiring the same views twice; onCreateView clears the flag for each new
		// view.
		if (viewInitialized) {
			return;
		}
		
		viewInitialized = true;
		
		listView = (ListView) rootView.findViewById(R.id.priorityListView);
		submitButton = (Button) rootView.findViewById(R.id.prioritySubmitButton);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog opens only if every row has a distinct priority;
				// validatePriorities shows its own message otherwise.
				if (validatePriorities()) {
					showConfirmDialog();
				}
			}
		});
		
		// businessType has to be read before requestQueryList builds the query, which onCreateView
		// ensures by calling initViews first.
		Bundle b = getArguments();
		if (b != null) {
			businessType = b.getInt("type", -1);
		}
		if (businessType == 0x2000) {// 可转债
			((TextView)rootView.findViewById(R.id.tv_name)).setText("债券名称");
			((TextView)rootView.findViewById(R.id.tv_code)).setText("债券代码");
		}
		
	}
	
	/**
	 * Holds a row's views in the row tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView stockNameView;
		TextView stockCodeView;
		TextView winNumberView;
		Spinner prioritySpinner;
	}
	
	/**
	 * One row of the query reply; missing fields become "--", and the priority is kept only if it
	 * lies between 1 and the row total, otherwise it becomes unsetPriority, which is 0 because the
	 * static is never assigned.
	 */
	class PriorityItem {
		public String stockName;
		public String stockCode;
		public String winNumberCode;
		public String quantity;
		public int priority;
		
		/**
		 * A null row returns early, leaving the strings null and priority 0, the unset value.
		 */
		public PriorityItem(Hashtable<String, String> result, int count) {
			if (result == null) {
				return;
			}
			stockName = getField(result, "1037", "--");
			stockCode = getField(result, "1036", "--");
			winNumberCode = getField(result, "1219", "--");
			quantity = getField(result, "1800", "--");
			
			try {
				// With count 3, field 3204 "2" stays 2, while "5" is out of range and "--" throws
				// NumberFormatException, both giving unsetPriority.
				priority = Integer.parseInt(getField(result, "3204", "--"));
				if (priority < 1 || priority > count) {
					priority = unsetPriority;
				}
			} catch (NumberFormatException e) {
				priority = unsetPriority;
			}
		}
		
		/**
		 * Returns the supplied default when the key is absent or maps to null, otherwise the
		 * stored string.
		 */
		public String getField(Hashtable<String, String> hashtable,String key,String defaultValue) {
			if(hashtable.containsKey(key)) {
				Object answer = hashtable.get(key);
				if (answer != null) {
					defaultValue = (String)answer;
				}
			}
			return defaultValue;
		}
		
		private void setPriority(int aPriority) {
			priority = aPriority;
		}
	}
	
	private class PriorityListAdapter extends BaseAdapter {
		private LinkedList<PriorityItem> items;
		
		/**
		 * With a null packet items stays null, which getCount reports as zero rows.
		 */
		public PriorityListAdapter(TradePacket res) {
			if (res != null) {
				items = new LinkedList<PriorityItem>();
				int count = res.getRowCount();
				Hashtable<String, String>[] infos = res.getRows();
				// Insertion sort while reading: with count 3 and priorities 2, unset, 1 the list
				// goes [2], then [2, unset], then 1 stops at index 0 before 2, giving [1, 2,
				// unset]; an equal priority lands after the existing one because the comparison is
				// strict.
				for (int i = 0; i < count; ++i) {
					PriorityItem item = new PriorityItem(infos[i], count);
					int index;
					// 按优先级升序插入，未设置优先级的排在最后
					if (item.priority != unsetPriority) {
						for (index = 0; index < items.size(); ++index) {
							PriorityItem existedItem = items.get(index);
							if (existedItem.priority == unsetPriority || item.priority < existedItem.priority) {
								break;
							}
						}
					} else {
						index = items.size();
					}
					items.add(index, item);
				}
			}
			// Dropping the shared spinner adapter makes the next getView rebuild it with count + 1
			// entries for the new rows.
			sharedSpinnerAdapter = null;
		}
		
		public LinkedList<PriorityItem> getItems() {
			return items;
		}
		
		@Override
		public int getCount() {
			if (items != null) {
				return items.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing; callers check for null.
			if (position >= 0 && position < items.size()) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			PositionSelectedListener listener = null;
			
			// A new row view gets its own listener, stored in a tag keyed by the spinner id so a
			// recycled view reuses that listener with a new position.
			if (convertView == null) {
				ViewGroup convertViewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.trade_newshare_prioritysetting_item, null);
				viewHolder = new ViewHolder();
				viewHolder.stockNameView = (TextView) convertViewGroup.findViewById(R.id.stockNameTextView);
				viewHolder.stockCodeView = (TextView) convertViewGroup.findViewById(R.id.stockCodeTextView);
				viewHolder.winNumberView = (TextView) convertViewGroup.findViewById(R.id.winNumberCodeTextView);
				viewHolder.prioritySpinner = (Spinner) convertViewGroup.findViewById(R.id.prioritySpinner);
				listener = new PositionSelectedListener();
				viewHolder.prioritySpinner.setOnItemSelectedListener(listener);
				convertView = convertViewGroup;
				convertView.setTag(viewHolder);
				convertView.setTag(viewHolder.prioritySpinner.getId(), listener);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
				listener = (PositionSelectedListener)convertView.getTag(viewHolder.prioritySpinner.getId());
			}
			// A recycled view asked for a position past the current rows is returned without
			// binding.
			if (getCount() <= position) {
				return convertView;
			}
			// Rebinding the listener's position before setting the selection makes the spinner
			// callback update the item now shown, not the one this recycled view showed before.
			listener.setPosition(position);
			PriorityItem item = (PriorityItem) getItem(position);
			if (item != null) {
				viewHolder.stockNameView.setText(item.stockName);
				viewHolder.stockCodeView.setText(item.stockCode);
				viewHolder.winNumberView.setText(item.winNumberCode);

				// Built once per adapter from the current row count; for 3 rows the labels are "",
				// "1", "2", "3", so a spinner index equals a priority and index 0 means unset.
				if (sharedSpinnerAdapter == null) {
					int count = getCount();
					priorityNames = new String[count + 1];
					priorityNames[0] = "";
					
					for (int i = 1; i < priorityNames.length; ++i) {
						priorityNames[i] = String.valueOf(i);
					}
					sharedSpinnerAdapter = new SpinnerArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, priorityNames);
					sharedSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				}
				viewHolder.prioritySpinner.setAdapter(sharedSpinnerAdapter);
				// Using the priority as the index shows the blank entry for unset items; the
				// selection callback then writes the same value back into the item.
				viewHolder.prioritySpinner.setSelection(item.priority);
			}
			return convertView;
		}
	}
	
	/**
	 * Hides the blank entry from the drop-down list so the user can only pick 1 up to the row
	 * count, while the closed spinner can still show it for unset rows.
	 */
	class SpinnerArrayAdapter<T> extends ArrayAdapter<T> {
		public SpinnerArrayAdapter(Context context, int textViewResourceId, T[] objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getDropDownView (int position, View convertView, ViewGroup parent) {
			View dropDownView = null;
			// Position 0 gets a zero-height GONE view in place of the usual drop-down row.
			if (position == 0) {
				TextView textView = new TextView(getContext());
				dropDownView = textView;
				textView.setHeight(0);
				textView.setVisibility(View.GONE);
			} else {
				dropDownView = super.getDropDownView(position, null, parent);
			}
			parent.setVerticalScrollBarEnabled(false);	// 不显示滚动条，避免有0使用空的TextView时，滚动条比较突兀
			return dropDownView;
		}
	}
	
	/**
	 * One per row view; selectedPosition is the list row that view currently shows, as set by
	 * getView.
	 */
	class PositionSelectedListener implements AdapterView.OnItemSelectedListener {
		
		int selectedPosition;
		
		public void setPosition(int position) {
			selectedPosition = position;
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The spinner index is stored directly as the item's priority, so index 0 would mark
			// the item unset again.
			PriorityItem item = (PriorityItem)listAdapter.getItem(selectedPosition);
			if (item != null) {
				item.setPriority(position);
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
	
	/**********************************************************************************************     
	 *    业务逻辑部分 
	 ***********************************************************************************************/
	
	// 构造查询请求包
	private void requestQueryList() {
		TradePacket tradePacket = TradeUtils.createPacket(TradeUtils.marketFlag == 1 ? "12940" : "12926");
		tradePacket.putInt("1206", 0);			// 当前第1页
		tradePacket.putInt("1277", 100);			// 请求页面的条数
		tradePacket.putInt("6133", 0);			// 0正序，1倒序
		tradePacket.putString("2315", "4");		// 信息类别
		tradePacket.putString("1972", "");			// 股东代码
		if(businessType == 0x2000){
			tradePacket.putString("1026", "2");
		}

		CryptoPacket[] cryptoPackets = {new CryptoPacket(tradePacket.getData())};
		
		// Stored before sending so its reply can be matched in handleResponse.
		queryRequest = new TradeRequest(cryptoPackets);
		this.registRequestListener(queryRequest);
		this.sendRequest(queryRequest, true);
	}
	
	private void submitPriorities() {
		// Every row is sent in the adapter's sorted order with its priority written as the
		// priorityNames label; validatePriorities has already excluded index 0, so each label is a
		// number string.
		TradePacket requestPacket = TradeUtils.createPacket(TradeUtils.marketFlag == 1 ? "18408" : "18406");
		LinkedList<PriorityItem> items = listAdapter.getItems();
		
		int count = items.size();
		requestPacket.beginRows(count);
		for (int i = 0; i < count; ++i) {
			PriorityItem item = items.get(i);
			requestPacket.beginRow(i);
			requestPacket.putRowString("3204", priorityNames[item.priority]);		// 优先级字段直接存储名称
			requestPacket.putRowString("1800", item.quantity);
			requestPacket.putRowString("2315", "0");		// 信息类别
			requestPacket.endRow(i);
		}
		requestPacket.endRows(count);
		
		// Rows are sent through getTableBytes rather than getData.
		CryptoPacket[] cryptoPackets = {new CryptoPacket(requestPacket.getTableBytes())};
		submitRequest = new TradeRequest(cryptoPackets);
		this.registRequestListener(submitRequest);
		this.sendRequest(submitRequest, true);
	}
	
	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		
		if (response == null) {
			return;
		}
		
		// Both kinds of reply are parsed the same way; the request identity decides which branch
		// handles them.
		byte[] bytes = ((TradeResponse2) response).getTradePack().getPayload();
		TradePacket res = TradePacket.parse(bytes);

		if (request == queryRequest) {
			// 申购列表查询的响应包处理
			if (res.isSuccess()) {
				// An empty result only swaps in the no-record background and returns, leaving any
				// earlier adapter and the button state as they were.
				if (res.getRowCount() == 0) {
					listView.setBackgroundResource(R.drawable.norecord);
					return;
				}
				listView.setBackgroundResource(R.drawable.white_shadow_bg);
				
				// A fresh adapter re-sorts the rows and clears the shared spinner adapter; the
				// submit button is enabled once rows exist.
				listAdapter = new PriorityListAdapter(res);
				listView.setAdapter(listAdapter);
				submitButton.setEnabled(true);
			} else {
				Toast toast = Toast.makeText(getActivity(),res.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} 
		
		if (request == submitRequest) {
			// 申购的响应包处理
			if (res.isSuccess()) {
				// A successful submit with no rows returns without a message or refresh; otherwise
				// row 0 field 1273 supplies the message and the list is fetched again so the
				// stored priorities are shown.
				if (res.getRowCount() == 0) {
					return;
				}
				// 显示提交申购等成功消息
				String message = res.getString(0, "1273");
				showMessage(message);
				// 刷新列表
				requestQueryList();
			} else {
				Toast toast = Toast.makeText(getActivity(),res.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
	}

	@Override
	public void netException(NetRequest request, Exception exception) {
		super.netException(request, exception);
	}
	
	/**
	 * Returns false with no message if no list has loaded or it is empty; otherwise each item is
	 * checked for unset and compared with every later item, so priorities 1, 3, 3 fail on the
	 * duplicate and 1, 0, 2 fail on the unset entry at index 1.
	 */
	private boolean validatePriorities() {
		if (listAdapter == null) {
			return false;
		}
		
		LinkedList<PriorityItem> items = listAdapter.getItems();
		if (items == null || items.size() == 0) {
			return false;
		}

		int count = items.size();
		for (int i = 0; i < count; ++i) {
			PriorityItem item = items.get(i);
			if (item.priority == unsetPriority) {
				showMessage("有部分优先级尚未设置，请设置完整");
				return false;
			}
			
			for (int j = i + 1; j < count; ++j) {
				PriorityItem other = items.get(j);
				if (item.priority == other.priority) {
					showMessage("优先级数字设置相同，请设置不同的数字");
					return false;
				}
			}
		}
		return true;
	}

	private void showConfirmDialog()
	{
		// Lists each row as name, code and its priority label, one per line, in the adapter's
		// order, which is the sort order from loading and is not redone after edits.
		StringBuilder text = new StringBuilder();
		
		int count = listAdapter.getCount();
		for(int i = 0;i < count;i++)
		{
			PriorityItem item = (PriorityItem)listAdapter.getItem(i);
			if(item != null)
			{
				text.append(item.stockName);
				text.append(" ");
				text.append(item.stockCode);
				text.append(" ");
				text.append("优先级");
				text.append(priorityNames[item.priority]);
				text.append("\n");
			}
		}
		
		ConfirmDialog confirmDialog = new ConfirmDialog();
		confirmDialog.setTitle("设置优先级确认");
		confirmDialog.setContentText(text.toString());

		confirmDialog.setConfirmButton(getString(R.string.confirm),new ConfirmListener() {

			@Override
			public void onListener() {
				submitPriorities();
			}
		});

		// The empty cancel listener sends nothing; only confirm calls submitPriorities.
		confirmDialog.setCancelButton(getString(R.string.cancel),new ConfirmListener() {

			@Override
			public void onListener() {
			}
		});

		confirmDialog.setCancelable(false);
		confirmDialog.showIn(getActivity());
	}

}
