/*
 * A compound view built from a layout that holds a search box, a back button, a header and a list
 * showing either stored history or search matches. Each constructor reads the styled attributes
 * first and then calls setupListeners, which inflates and styles the views and wires their
 * handlers. The view fields must be set in that order. FundHistory string arrays are copied into
 * the items list that SearchAdapter shares, and both showHistory and performSearch refill that
 * list and switch the list, the header and the empty image on or off. searchType chooses which
 * stored set is listed or cleared. fuzzy turns on live searching while typing and shows an
 * account-status button in each row. Enter-key searches and row taps reach the caller through
 * OnSearchListener.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.history;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.database.UserSession;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HistorySearchView extends LinearLayout {

	private EditText searchEditText;
	private LinearLayout searchBlockLayout;
	private SearchListView searchListView;
	private Context context;
	private RelativeLayout historyLayout;
	private TextView clearText;
	private TextView resultText;
	private ImageView backImage;
	private ImageView emptyView;
	private LayoutInflater inflater;
	private SearchAdapter adapter;
	/**
	 * Backing list for SearchAdapter, cleared and refilled on each refresh; the row click handler
	 * indexes it by list position.
	 */
	private List<SearchItem> items = new ArrayList<SearchItem>();
	/**
	 * When true, every text edit runs performSearch, clearing resets the general record flags, and
	 * rows show the status button instead of the code.
	 */
	private boolean fuzzy = false;
	/** 回调接口，返回到上一页之后需要执行的操作. */
	private HistoryCallback backListener;
	private OnSearchListener searchListener;
	// 获取，设置属性
	private Float textSize;
	private int textColor;
	private String hintText;
	private int blockHeight;
	private int blockColor;
//	查询的类别，取值 0、1、2
	private int searchType = 0;
	
	/**
	 * 禁止系统软键盘弹出
	 * @param editText 要点击弹出的EditText控件
	 */
	private void setInputType(EditText editText) {
		// On API 10 and below the keyboard is suppressed by removing the input type entirely.
		if (android.os.Build.VERSION.SDK_INT <= 10) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			// Newer platforms hide the soft input for the current activity's window, then look up
			// setShowSoftInputOnFocus by reflection and fall back to setSoftInputShownOnFocus.
			AppContext.getInstance().getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Class<EditText> cls = EditText.class;
			Method setShowSoftInputOnFocus = null;
			try {
				setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
			} catch (Exception ex) {
				try {
					setShowSoftInputOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
				} catch (NoSuchMethodException ignored) {
				}
			}
			if (setShowSoftInputOnFocus != null) {
				setShowSoftInputOnFocus.setAccessible(false);
				try {
					// Passing false keeps the keyboard from opening on focus; if the call fails,
					// or neither method is found, TYPE_NULL is used instead.
					setShowSoftInputOnFocus.invoke(editText, false);
				} catch (Exception ignored) {
					editText.setInputType(InputType.TYPE_NULL);
				}
			} else {
				editText.setInputType(InputType.TYPE_NULL);
			}
		}
	}
	
	/**
	 * 设置编辑框的最大长度
	 */
	public void setEditTextMaxLength(int length){
		// Replaces any filters already on the box with this single length filter.
		searchEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
	}

	public void setFuzzy(boolean isFuzzy) {
		this.fuzzy = isFuzzy;

	}

	public void setOnClickBack(HistoryCallback callback) {
		this.backListener = callback;
	}

	public void setOnClickSearch(OnSearchListener listener) {
		this.searchListener = listener;
	}

	public void setTextHintSearch(String hint) {
		searchEditText.setHint(hint);
	}

	public void setType(int type) {
		searchType = type;
	}

	private void setupListeners() {

		// initViews must run first so that every view field is non-null before an adapter or
		// listener is attached.
		initViews();
		adapter = new SearchAdapter();
		searchListView.setAdapter(adapter);

		clearText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				clearHistory();
			}
		});


		// Reacts only to the key-down of Enter and returns false, so the EditText still gets its
		// default key handling; the text is passed as typed, possibly empty.
		searchEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// 按下回车键时触发搜索
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {

					if (searchListener != null) {
						searchListener.onSearch(searchEditText.getText().toString());
					}
				}
				return false;
			}

		});

		/** EditText变化监听 */
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				// Only in fuzzy mode does each edit rebuild the list; empty text falls back to the
				// history list in performSearch.
				if (fuzzy) {
					String query = searchEditText.getText().toString();
					performSearch(query);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence affer, int start, int before,
					int count) {
			}
		});

		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (searchListener != null) {
					// The position maps straight onto items, which assumes the list has no header
					// rows before the data.
					searchListener.onItemSelected(items.get(position).name, items.get(position).code, items.get(position).status);
				}
			}
		});

		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (backListener != null) {
					backListener.execute();
				}

				// The toast appears whether or not a back callback is set.
				Toast.makeText(context, "返回到上一页", Toast.LENGTH_SHORT).show();
			}
		});

	}

	private void initViews() {

		inflater = LayoutInflater.from(context);
		// The layout is inflated into this view, and the inflater is kept so that the adapter can
		// inflate rows later.
		LayoutInflater.from(context).inflate(R.layout.history_search_layout, this);
		searchEditText = (EditText) findViewById(R.id.et_search);
		// textSize comes from getDimension in pixels and is applied as pixels.
		searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		searchEditText.setTextColor(textColor);
		searchEditText.setHint(hintText);

		searchBlockLayout = (LinearLayout) findViewById(R.id.search_block);

		// The cast expects search_block to sit inside a RelativeLayout; blockHeight is applied as
		// raw pixels.
		RelativeLayout.LayoutParams layoutParams =

		(RelativeLayout.LayoutParams) searchBlockLayout.getLayoutParams();
		layoutParams.height = blockHeight;
		searchBlockLayout.setBackgroundColor(blockColor);
		searchBlockLayout.setLayoutParams(layoutParams);

		searchListView = (SearchListView) findViewById(R.id.listView);
		clearText = (TextView) findViewById(R.id.tv_clear);
		resultText = (TextView) findViewById(R.id.tv_result);
		backImage = (ImageView) findViewById(R.id.search_back);
		historyLayout = (RelativeLayout) findViewById(R.id.rl_history);
		// The history header stays hidden until showHistory or performSearch finds items.
		historyLayout.setVisibility(View.GONE);
		emptyView = (ImageView) findViewById(R.id.emptyView);
	}

	public HistorySearchView(Context context) {
		super(context);
		this.context = context;
		readAttributes(context, null);
		setupListeners();

	}

	/**
	 * Resets the stored flags for the current mode, then hides the list and the header and shows
	 * the empty image; items is not cleared and the adapter is not notified here.
	 */
	private void clearHistory() {
		if (fuzzy) {
			FundHistory.resetRecordFlags();
		} else {
			if (searchType == 0) {
				FundHistory.resetRecordUFlags();
			} else if (searchType == 1) {
				FundHistory.resetFundFlags();
			} else if (searchType == 2) {
				FundHistory.resetFundGFlags();
			}
		}
		searchListView.setVisibility(GONE);
		historyLayout.setVisibility(GONE);
        emptyView.setVisibility(View.VISIBLE);
	}

	// 在这个构造函数中去获取属性值
	public HistorySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		readAttributes(context, attrs);
		setupListeners();

	}

	/**
	 * The one-argument constructor passes a null AttributeSet, so every value falls back to its
	 * default: 20sp converted to pixels, colorText, no hint, a height of 150 and colorDefault.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray arrayType = context.obtainStyledAttributes(attrs,
				R.styleable.Search_View);
		textSize = arrayType.getDimension(
				R.styleable.Search_View_textSizeSearch, TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics()));
		int color = context.getResources().getColor(R.color.colorText);
		textColor = arrayType.getColor(R.styleable.Search_View_textColorSearch,
				color);
		hintText = arrayType.getString(R.styleable.Search_View_textHintSearch);
		// Read as a plain integer, not a dimension, so the default of 150 is used as 150 pixels in
		// initViews.
		blockHeight = arrayType.getInteger(
				R.styleable.Search_View_searchBlockHeight, 150);
		color = context.getResources().getColor(R.color.colorDefault);
		blockColor = arrayType.getColor(
				R.styleable.Search_View_searchBlockColor, color);
		// The TypedArray is recycled only after every value has been copied into a field.
		arrayType.recycle();
	}

	public HistorySearchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		readAttributes(context, attrs);
		setupListeners();

	}

	/**
	 * Each record array is read as name, code and status at indices 0 to 2. Example: searchType 1
	 * with two records shows two rows under the history header, with the clear action visible.
	 */
	public void showHistory() {
		emptyView.setVisibility(View.GONE);
		items.clear();
		List<String[]> records = new ArrayList<>();
		if (searchType == 0) {
			records = FundHistory.listSelectedRecordsU();
		} else if (searchType == 1) {
			records = FundHistory.listSelectedFundRecordsF();
		} else if (searchType == 2) {
			records = FundHistory.listSelectedFundRecords();
		}
		if (records != null && records.size() > 0) {
			for (String[] record : records) {
				SearchItem item = new SearchItem();
				item.name = record[0];
				item.code = record[1];
				item.status = record[2];
				items.add(item);
			}
		}

		// The adapter is notified only when there are rows to show; in the empty case the list is
		// hidden instead.
		if (items.size() > 0) {
			adapter.notifyDataSetChanged();
			searchListView.setVisibility(View.VISIBLE);
			historyLayout.setVisibility(View.VISIBLE);
			resultText.setText("历史记录");
			clearText.setVisibility(View.VISIBLE);
		} else {
			historyLayout.setVisibility(View.GONE);
			// 隐藏布局
			searchListView.setVisibility(View.GONE);// 历史记录
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	public void performSearch(String param) {
		emptyView.setVisibility(View.GONE);
		items.clear();

		UserSession.getInstance();
		// With no session records the list is emptied and the adapter notified, while the
		// visibility of the list and header stays as it was.
		if (UserSession.records == null) {
			adapter.notifyDataSetChanged();
			return;
		}
		if (!TextUtils.isEmpty(param)) {
			List<String[]> records = FundHistory.searchRecords(param);
			if (records != null && records.size() > 0) {
				for (String[] record : records) {
					SearchItem item = new SearchItem();
					item.name = record[0];
					item.code = record[1];
					item.status = record[2];
					items.add(item);
				}
			}

			// Matches show the results header and hide the clear action, since search results are
			// not stored history.
			if (items.size() > 0) {
				adapter.notifyDataSetChanged();
				searchListView.setVisibility(View.VISIBLE);
				historyLayout.setVisibility(View.VISIBLE);
				resultText.setText("搜索结果");
				clearText.setVisibility(View.GONE);
				return;
			}
		}

		// Reached only when the param is empty or no records matched, because any match returns
		// above.
		if (TextUtils.isEmpty(param)
				|| (!TextUtils.isEmpty(param) && items.size() == 0)) {
			if (TextUtils.isEmpty(param)) {

				List<String[]> records = FundHistory.listSelectedRecords();
				if (records != null && records.size() > 0) {
					for (String[] record : records) {
						SearchItem item = new SearchItem();
						item.name = record[0];
						item.code = record[1];
						item.status = record[2];
						items.add(item);
					}
				}

				if (items.size() > 0) {
					adapter.notifyDataSetChanged();
					searchListView.setVisibility(View.VISIBLE);
					historyLayout.setVisibility(View.VISIBLE);
					resultText.setText("历史记录");
					clearText.setVisibility(View.VISIBLE);
					return;
				} else {
					historyLayout.setVisibility(View.GONE);
					// 隐藏布局
					searchListView.setVisibility(View.GONE);// 历史记录
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				// A non-empty query with no matches shows the empty image and keeps the history
				// hidden.
				historyLayout.setVisibility(View.GONE);
				// 隐藏布局
				searchListView.setVisibility(View.GONE);// 历史记录
				emptyView.setVisibility(View.VISIBLE);
				return;
			}
		}

		// Reached only for an empty param with no stored history, refreshing the adapter for the
		// cleared list.
		adapter.notifyDataSetChanged();
	}

	class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are inflated once and then reused through the ViewHolder kept in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.history_search_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.codeText = (TextView) convertView.findViewById(R.id.code);
				holder.openText = (TextView) convertView.findViewById(R.id.goto_open);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Applied on every bind because recycled rows may carry visibility from an earlier
			// mode.
			if (fuzzy) {
				holder.codeText.setVisibility(View.GONE);
				holder.openText.setVisibility(View.VISIBLE);
			} else {
				holder.codeText.setVisibility(View.VISIBLE);
				holder.openText.setVisibility(View.GONE);
			}
			SearchItem item = items.get(position);
			holder.nameText.setText(item.name);// 基金名字
			holder.codeText.setText(item.code);// 基金代码
			// A status of "0" enables the button with its first label; any other status disables
			// it and shows the second label.
			holder.openText.setEnabled(item.status.equals("0"));
			holder.openText.setText(item.status.equals("0") ? "开户" : "已开户");

			return convertView;
		}

	}

	class ViewHolder {
		TextView nameText;
		TextView codeText;
		TextView openText;

	}

	/**
	 * One list row, filled from the first three entries of a FundHistory record array.
	 */
	class SearchItem {
		String name;
		String code;
		String status;
	}
}
