/*
 * Shows a contract search list narrowed by market and by an eight-character code, and returns the
 * chosen row's code to the calling activity. initColumns inflates the layout and wires the
 * Shanghai and Shenzhen tabs and the code box. The marketType and searchCode values set by those
 * listeners go into every request through addRequestParams. Typing the eighth character or
 * switching market reloads the table. Tapping a row finishes the activity with that row's 2285
 * value as the "code" extra.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.Hashtable;

public class StockSearchScreen extends TableListScreen implements View.OnClickListener {

	/** 上海 深圳 代码输入框 */
	private EditText codeInput;
	/** 上海 切换按钮 */
	private LinearLayout shLayout;
	/** 深圳切换按钮 */
	private LinearLayout szLayout;
	/** 上海指示条 */
	private View shIndicator;
	/** 深圳指示条 */
	private View szIndicator;
	/** 上海字体按钮 */
	private TextView shText;
	/** 深圳字体按钮 */
	private TextView szText;
	/** 切换联动后的市场代码 */
	private int marketType = 1;
	/** 输入框的文本 */
	private String searchCode;

	@Override
	public void initColumns() {
		// Views must be bound before bindListeners, which sets listeners on them.
		LinearLayout contentView = (LinearLayout) layoutInflater.inflate(R.layout.stockoptions_searchfragment, null);
		addContentView(contentView);
		bindViews(contentView);
		// 设置上海深圳切换及代码输入监听
		bindListeners();

	}

	@Override
	public void onVisible() {
		requestData(false);
	}

	@Override
	public void onSetupData() {
		useSecondaryCode = true;

	}

	@Override
	public TradePacket addRequestParams(TradePacket tp) {
		// An incomplete code is sent as an empty 2285, and 2288 carries the market: 1 for the
		// Shanghai tab and 2 for Shenzhen.
		tp.put("2285", searchCode == null ? "" : searchCode);
		tp.put("2287", "");
		tp.put("2288", marketType);
		return tp;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.lay_sh) {// 如果点击上海时
			// Tapping the tab that is already selected returns before refreshData, so no request
			// is sent.
			if (marketType == 1) {// 杜绝重复请求
				return;
			}
			shIndicator.setVisibility(View.VISIBLE);
			szIndicator.setVisibility(View.GONE);
			// The text of the unselected tab turns grey and the text of the selected tab turns
			// blue.
			szText.setTextColor(Color.parseColor("#ff999999"));
			shText.setTextColor(Color.parseColor("#ff508cee"));
			marketType = 1;
		} else if (id == R.id.lay_sz) {// 如果点击深圳时
			if (marketType == 2) {// 杜绝重复请求
				return;
			}
			shIndicator.setVisibility(View.GONE);
			szIndicator.setVisibility(View.VISIBLE);
			shText.setTextColor(Color.parseColor("#ff999999"));
			szText.setTextColor(Color.parseColor("#ff508cee"));
			marketType = 2;
		}
		refreshData();
	}

	/**
	 * 绑定控件
	 * 
	 * @param contentView 页面布局
	 */
	private void bindViews(LinearLayout contentView) {
		codeInput = (EditText) contentView.findViewById(R.id.edit);
		shLayout = (LinearLayout) contentView.findViewById(R.id.lay_sh);
		szLayout = (LinearLayout) contentView.findViewById(R.id.lay_sz);
		shIndicator = contentView.findViewById(R.id.v_sh);
		szIndicator = contentView.findViewById(R.id.v_sz);
		shText = (TextView) contentView.findViewById(R.id.tv_sh);
		szText = (TextView) contentView.findViewById(R.id.tv_sz);
	}

	/**
	 * 设置上海深圳切换及代码输入监听
	 * 
	 */
	private void bindListeners() {

		shLayout.setOnClickListener(this);// 点击上海
		szLayout.setOnClickListener(this);// 点击深圳
		// 设置最大输入长度
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		// 监听输入框
		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Deleting back to under eight characters clears searchCode without reloading. The
				// table keeps the old results until the next refresh, which then sends an empty
				// code.
				if (s.length() == 8) {// 当输入长度为8位时，刷新数据并隐藏键盘。
					searchCode = s.toString();
					refreshData();
					// 隐藏输入框
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(codeInput.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
				} else {// 当输入长度不为8位时，清空搜索代码。
					searchCode = null;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 row, int position, String[] titles, String[] ids) {
		// Positions outside the data model are ignored before getRowData is called.
		if (position < 0 || position >= tableLayout.getDataModel().size()) {
			return;
		}
		Hashtable<String, String> data = getRowData(position);
		String content = data.get("2285");// 获取合约代码
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("code", content);
		intent.putExtras(bundle);
		// The caller receives result code 0 with a bundle holding "code".
		getActivity().setResult(0, intent); // 设置返回值
		getActivity().finish();
	}

}
