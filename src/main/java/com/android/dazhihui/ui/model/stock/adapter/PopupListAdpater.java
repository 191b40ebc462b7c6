/*
 * Backs a popup list whose rows are built once in the constructor from a title array and an
 * optional id array. Each row inflates one layout, shows its title and takes the entry's id as the
 * row view's id; getItemId returns the same id. Recycled rows reuse the TextView kept in their
 * tag, so the title lookup happens once per inflated row.
 */
package com.android.dazhihui.ui.model.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：弹出窗的列表子项数据适配类
 */
public class PopupListAdpater extends BaseAdapter {
	
	/**数据源**/
	private List<DataHolder> mData;
	/**转换器**/
	private LayoutInflater mInflater;
	/**上下文引用**/
	private Context mContext;
	
	public PopupListAdpater(Context context, int[] ids, String[] strs)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = new ArrayList<DataHolder>();
		for(int i = 0; i < strs.length; i++)
		{
			DataHolder holder = new DataHolder();
			holder.title = strs[i];
			// With null ids the position becomes the id, so the third title gets id 2; a non-null
			// ids array must be at least as long as strs, or this line throws
			// ArrayIndexOutOfBoundsException.
			holder.id = (ids != null ? ids[i] : i);
			mData.add(holder);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public DataHolder getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mData.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder viewHolder = null;
		// A layout is inflated only when no row is recycled; a recycled row already carries its
		// Holder in the tag.
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.ui_popup_list_item, null);
			viewHolder = new Holder();
			viewHolder.title = (TextView)convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);
		}
		else
			viewHolder = (Holder)convertView.getTag();
		
		DataHolder holder = mData.get(position);
		viewHolder.title.setText(holder.title);
		// Setting the row view's id to the entry id lets a click handler read the chosen id from
		// the clicked view; with null ids it equals the position.
		convertView.setId(holder.id);

		return convertView;
	}
	
	public static class DataHolder
	{
		public int id;
		public String title;
	}
	
	static class Holder
	{
		TextView title;
	}
}
