/*
 * Backs a grid of function shortcuts whose last cell is always drawn as an add button. Each cell
 * shows a name and an icon: a built-in resource matched to the numeric function id, or else an
 * image loaded from the item's URL. setList, reorder and removeItem edit one shared list in place.
 */
package com.android.dazhihui.ui.model.stock.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.util.Functions;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.widget.CheckImageView;
import com.android.dazhihui.ui.widget.avatar.ImageLoader;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class FunctionsGridAdapter extends BaseAdapter {

	private List<FunctionItemInfo> list;
	/**
	 * Rebuilt on each reorder to hold only the items whose function id is non-empty.
	 */
	private List<FunctionItemInfo> tempList;// 临时保存列表，为了过滤数据
	private Context mContext;

	public FunctionsGridAdapter(List<FunctionItemInfo> list, Context mContext) {
		// A null list becomes an empty one, so getCount and getView never see null.
		if (list == null) {
			this.list = new ArrayList<FunctionItemInfo>();
		} else {
			this.list = list;
		}
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	/**
	 * 获得所有的功能列表
	 * @return
	 */
	public List<FunctionItemInfo> getData(){
		return list;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Holder holder;
		// Cells are recycled: a new cell stores its views in a Holder tag, and a reused cell reads
		// them back.
		if (convertView == null) {
			holder = new Holder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.function_gridview_item, parent, false);

			holder.mName = (TextView) view.findViewById(R.id.text);
			holder.mImg = (CheckImageView) view.findViewById(R.id.image);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder) view.getTag();
		}

		holder.mName.setText(list.get(position).getFunname());
		holder.mImg.deselect();
		holder.mImg.setCheckImageVisibility(View.GONE);
		// A missing or non-numeric function id leaves id at 0 before the icon lookup.
		int id = 0;
		try {
			id = Integer.parseInt(list.get(position).getFunid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		int res = Functions.getFunctionIconResId(id);
		// A zero resource id means there is no built-in icon, so the image comes from the URL
		// instead.
		if (res != 0) {
			holder.mImg.setImage(mContext.getResources().getDrawable(res));
		} else {
			ImageLoader.getInstance(mContext).display(list.get(position).getImgurl(),
					holder.mImg.getImageView());
		}

		// 最后一项是添加按钮
		if (position == list.size() - 1) {
			// Whatever was bound above, the final cell gets an empty label and the add icon.
			holder.mName.setText("");
			holder.mName.setVisibility(View.VISIBLE);
			holder.mImg.setImage(mContext.getResources().getDrawable(R.drawable.add_func));
		}
		return view;
	}

	/**
	 * 删除指定下标的item
	 * @param position
	 */
	public void removeItem(int position) {
		list.remove(position);
	}

	/**
	 * 改变排序
	 * 
	 * @param fromPosition
	 * @param toPosition
	 */
	public void reorder(int fromPosition, int toPosition) {
		if (fromPosition == toPosition) {
			return;
		}
		// The removal shifts later items down, so toPosition counts in the shortened list; moving
		// 0 to 2 in [A,B,C,D] gives [B,C,A,D].
		FunctionItemInfo item = list.remove(fromPosition);
		if (tempList == null) {
			tempList = new ArrayList<FunctionItemInfo>();
		}
		
		list.add(toPosition, item);// 重新排序列表
		tempList.clear();
		// 将空数据剔除
		for (int i = 0; i < list.size(); i++) {
			if (!TextUtils.isEmpty(list.get(i).getFunid())) {
				tempList.add(list.get(i));
			}
		}

		// 刷新
		notifyDataSetChanged();
	}
	
	/**
	 * 给列表填充数据
	 * @param list2
	 */
	public void setList(List<FunctionItemInfo> list2){
		
		// list2 must hold at least one item, since its last element is read. A fixed,
		// non-removable add item is appended only when that last item has a non-empty function id.
		list.clear();
		list.addAll(list2);
		if (!TextUtils.isEmpty(list2.get(list2.size()-1).getFunid())) {
			FunctionItemInfo info = new FunctionItemInfo();
			info.setIcon(R.drawable.add_func);
			info.setFixed(true);
			info.setRemovable(false);//保证最后一位加号不可删除
			list.add(info);
		}
		notifyDataSetChanged();
	}

	class Holder {
		CheckImageView mImg;
		TextView mName;
	}

}
