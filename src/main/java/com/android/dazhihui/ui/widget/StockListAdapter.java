/*
 * Adapts a list of stock rows, each a map from column index to text, to list items with a fixed
 * name and code column plus a horizontally scrollable strip of data columns. getView builds the
 * strip's text views once per new item and later refills them by tag, colors them by theme and
 * sign, and scrolls the strip to the offset last passed to setScrollX, so each bound row lines up
 * with the shared horizontal position. setTheme swaps colors and rebinds.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StockListAdapter extends BaseAdapter implements
		VHDragListView.ScrollListener {

	/** 上下文 */
	private Context context = null;

	/** 适配器布局 key值 */
	private int itemLayoutId;

	/** 数据部分的列数 包括名称和代码两列 */
	private int columnCount;

	/** 每列的宽度 */
	private int columnWidth = 125;

	/** 存放每行的数据 */
	private List<HashMap<Integer, String>> rows = null;

	// 布局解析器
	private LayoutInflater inflater = null;

	// 当前的X方向滚动值
	private int scrollX = 0;

	// 当前主题
	private LookFace theme = LookFace.BLACK;
	/**
	 * Text color for the data columns; setTheme keeps it matched to the theme.
	 */
	private int textColor = Color.WHITE;

	// 记录滚动值，此时不进行数据更新
	@Override
	public void setScrollX(int scrollX) {
		// Only stored; rows already on screen are not moved here, but each later getView scrolls
		// its strip to this value.
		this.scrollX = scrollX;
	}

	public StockListAdapter(Context context, int itemLayoutId, int columnCount,
			List<HashMap<Integer, String>> rows) {
		this.context = context;
		this.itemLayoutId = itemLayoutId;
		this.columnCount = columnCount;
		this.rows = rows;
		// A null list becomes an empty one, so getCount returns zero instead of failing.
		if (null == this.rows) {
			this.rows = new ArrayList<HashMap<Integer, String>>();
		}

		inflater = LayoutInflater.from(context);

		// 根据设备密度调整列宽
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);

		// Scales the 125 dp width to pixels, truncating to int, e.g. density 2.75 gives 343.
		columnWidth *= dm.density;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is assumed to come from this adapter with the same columnCount, because
		// its column views are found by the Integer tag set when it was created.
		if (null != convertView) {
			// 重用convertView
			LinearLayout lin_content =(LinearLayout) convertView
					.findViewById(R.id.item_content);
			// 数据显示部分从第三列开始
			for (int i = 2; i < columnCount; i++) {
				TextView tv_column = (TextView) lin_content
						.findViewWithTag(i);
				if (null != rows.get(position) && null != rows.get(position).get(i)) {
					String text = rows.get(position).get(i);
					tv_column.setText(text);
					// Columns 3 and 5 are colored by sign, columns 2, 4 and 6 use the theme text
					// color, and any higher column keeps whatever color its view already had.
					switch (i) {
					case 2:
						tv_column.setTextColor(textColor);
						break;
					case 3:
						tv_column.setTextColor(colorForChange(text));
						break;
					case 4:
						tv_column.setTextColor(textColor);
						break;
					case 5:
						tv_column.setTextColor(colorForChange(text));
						break;
					case 6:
						tv_column.setTextColor(textColor);
						break;
					}

				}else{
					//如果是空的话，置为-- 使用当前文字颜色
					tv_column.setText("--");
					tv_column.setTextColor(textColor);
				}
			}
		} else {
			// 重创建convertView
			convertView = inflater.inflate(itemLayoutId, parent, false);
			// Map key 0 is the stock name and key 1 the code; keys 2 up to columnCount minus one
			// fill the strip.
			LinearLayout lin_content = (LinearLayout) convertView
					.findViewById(R.id.item_content);
			// The strip width is columnWidth times columnCount plus 20 pixels, e.g. 7 columns at
			// 250 px give 1770.
			ViewGroup.LayoutParams params = lin_content.getLayoutParams();
			//重新调整总宽度
			params.width = columnWidth * (columnCount) + 20;
			lin_content.setLayoutParams(params);

			// 数据显示部分从第三列开始
			for (int i = 2; i < columnCount; i++) {
				// 动态创建列
				
				TextView tv_column = new  TextView(context);
				//动态调整全部列的宽度
				tv_column.setWidth(columnWidth);
				// 列用于与之对应的数据
				tv_column.setTag(i);
				tv_column.setGravity(Gravity.CENTER_HORIZONTAL);
				tv_column.setSingleLine(true);
				tv_column.setTypeface(Typeface.DEFAULT_BOLD);
			
				tv_column.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				if (null != rows.get(position) && null != rows.get(position).get(i)) {
					String text = rows.get(position).get(i);
					tv_column.setText(text);
					switch (i) {
					case 2:
						tv_column.setTextColor(textColor);
						break;
					case 3:
						tv_column.setTextColor(colorForChange(text));
						break;
					case 4:
						tv_column.setTextColor(textColor);
						break;
					case 5:
						tv_column.setTextColor(colorForChange(text));
						break;
					case 6:
						tv_column.setTextColor(textColor);
						break;
					}
				}else{
					//如果是空的话，置为-- 使用当前文字颜色
					tv_column.setText("--");
					tv_column.setTextColor(textColor);
				}

				// Views are added in column order, so the strip shows column 2 first.
				lin_content.addView(tv_column);
			}

		}

		// 固定显示部分，股票简称和股票代码
		TextView column_stock_name = (TextView) convertView
				.findViewById(R.id.column_stock_name);
		TextView column_stock_code = (TextView) convertView
				.findViewById(R.id.column_stock_code);
		// Any theme other than WHITE takes the black colors and background.
		if (theme == LookFace.WHITE) {
			column_stock_name.setTextColor(context.getResources().getColor(
					R.color.theme_white_stock_name));
			column_stock_code.setTextColor(context.getResources().getColor(
					R.color.theme_white_stock_code));

			convertView
					.setBackgroundResource(R.drawable.theme_white_selfstock_item_bg);
		} else {
			column_stock_name.setTextColor(context.getResources().getColor(
					R.color.theme_black_stock_name));
			column_stock_code.setTextColor(context.getResources().getColor(
					R.color.theme_black_stock_code));

			convertView
					.setBackgroundResource(R.drawable.theme_black_selfstock_item_bg);
		}

		// A missing row map or key shows "--" for name and code, as for the data columns.
		if(null != rows.get(position) && null != rows.get(position).get(0)){
			column_stock_name.setText(rows.get(position).get(0));
		}else{
			column_stock_name.setText("--");
		}
		
		if(null != rows.get(position) && null != rows.get(position).get(1)){
			column_stock_code.setText(rows.get(position).get(1));
		}else{
			column_stock_code.setText("--");
		}

		// 滚动处理
		View lin_content = convertView.findViewById(R.id.item_content);
		// Applied on every bind so a recycled view takes the current offset instead of the one it
		// had before.
		lin_content.scrollTo(scrollX, 0);

		return convertView;
	}


	/**
	 * Returns red for a positive number, green for a negative one, and the theme text color for
	 * zero or for text that Double.parseDouble rejects, e.g. "-0.35" gives green and "1.2%" gives
	 * textColor.
	 */
	private int colorForChange(String value) {
		int color = textColor;
		try {
			double v = Double.parseDouble(value);
			if (v > 0) {
				color = 0xFFFF0000;
			} else if (v < 0) {
				color = 0xFF00FF00;
			}
		} catch (NumberFormatException e) {
			// 非数字时使用当前文字颜色
		}
		return color;
	}

	/**
	 * Null is ignored; BLACK sets white text, WHITE sets black text, and any other theme is stored
	 * but keeps the current color. notifyDataSetChanged makes visible rows rebind with the new
	 * colors.
	 */
	public void setTheme(LookFace theme) {
		if (theme == null)
			return;
		this.theme = theme;
		switch (this.theme) {
		case BLACK:
			textColor = Color.WHITE;
			break;
		case WHITE:
			textColor = Color.BLACK;
			break;
		}

		notifyDataSetChanged();
	}

}
