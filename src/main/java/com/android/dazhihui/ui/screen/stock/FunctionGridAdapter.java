/*
 * Keeps a private copy of one section's FunctionItemInfo list and binds each item to a
 * function_gridview_item cell. A cell has the name, an icon and a click handler. The icon is
 * either a built-in resource chosen by function id or an image loaded from the item's address.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.widget.CheckImageView;
import com.android.dazhihui.ui.widget.avatar.ImageLoader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多功能页（MoreFunctionScreen）一个分区的功能格子：图标与名称，点一格打开它的链接，没有链接时按功能号打开。
 */
public class FunctionGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<FunctionItemInfo> items = new ArrayList<FunctionItemInfo>();

    public FunctionGridAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<FunctionItemInfo> data) {
        // The list is copied, and null leaves the grid empty.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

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
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.function_gridview_item, parent, false);
        }
        final FunctionItemInfo item = items.get(position);
        ((TextView) view.findViewById(R.id.text)).setText(item.getFunname());
        CheckImageView image = (CheckImageView) view.findViewById(R.id.image);
        // Views are recycled, so the hidden check mark is set again on every bind.
        image.setCheckImageVisibility(View.GONE);
        int res = Functions.getFunctionIconResId(Functions.toInt(item.getFunid()));
        // A non-zero resource id means a built-in icon exists for this function id; 0 falls back
        // to loading imgurl.
        if (res != 0) {
            image.setImage(context.getResources().getDrawable(res));
        } else {
            ImageLoader.getInstance(context).display(item.getImgurl(), image.getImageView());
        }
        // A new listener is set on each bind, so a recycled cell opens the item it now shows, not
        // the one it held before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A link address wins over the function id, and the item name is passed as the
                // page title.
                if (!TextUtils.isEmpty(item.getLinkurl())) {
                    StockNavigator.openUrl(item.getLinkurl(), context, item.getFunname(), null);
                } else {
                    StockNavigator.openFunctionById(context, null, Functions.toInt(item.getFunid()));
                }
            }
        });
        return view;
    }
}
