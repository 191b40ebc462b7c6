/*
 * Binds each category to a recycled row and rebuilds the row's strip of function labels on every
 * bind. The row picks between a normal and a large name view from a font flag taken when the
 * adapter is built. Taps reach whatever listener is set at the moment of the tap.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.domain.TradeFunction;
import com.android.dazhihui.ui.delegate.domain.TradeFunctionCategory;
import com.android.dazhihui.ui.screen.ScreenSize;

import java.util.List;

/**
 * 交易首页的功能分类列表：每行一个分类的名称、说明和红点提示（TradeFunctionCategory）；带功能列表的分类在行下排出各功能，
 * 点功能回调 OnCategoryClickListener（行号，功能 id）。
 */
public class CategoryAdapter extends BaseAdapter {

    public interface OnCategoryClickListener {
        void onCategoryClick(int position, String functionId);
    }

    private final LayoutInflater inflater;
    private List<TradeFunctionCategory> categories;
    /**
     * Read once at construction. A later change of the app typeface does not reach an adapter that
     * already exists.
     */
    private boolean largeMode = AppConfig.getInstance().getTypeFace() == ScreenSize.LARGE;
    private OnCategoryClickListener listener;

    public CategoryAdapter(Context context, List<TradeFunctionCategory> categories) {
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    /** 大字体时也用普通字号显示。 */
    public void disableLargeMode() {
        // Does not call notifyDataSetChanged, so rows already on screen keep their old style until
        // the list redraws them.
        largeMode = false;
    }

    public void setCategories(List<TradeFunctionCategory> categories) {
        // Also does not notify the list. The caller must call notifyDataSetChanged for the new
        // rows to appear.
        this.categories = categories;
    }

    public void setCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows. getItem and getView index the list directly, so they
        // only work while the count is above zero.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every view state is set again below, so a recycled row carries nothing over from the
        // category it showed before.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.margin_main_listitem_layout_test, parent, false);
        TradeFunctionCategory category = categories.get(position);
        TextView name = (TextView) view.findViewById(R.id.tv);
        TextView large = (TextView) view.findViewById(R.id.tv_large);
        TextView explain = (TextView) view.findViewById(R.id.tvExplain);
        TextView point = (TextView) view.findViewById(R.id.tv1);
        name.setText(category.getFunctionCategoryName());
        large.setText(category.getFunctionCategoryName());
        // Exactly one of the two name views is shown. In large mode tv is GONE and tv_large is
        // VISIBLE.
        name.setVisibility(largeMode ? View.GONE : View.VISIBLE);
        large.setVisibility(largeMode ? View.VISIBLE : View.GONE);
        explain.setText(category.getExplainTip());
        // The explanation is hidden in large mode even when the category has one, and also
        // whenever its text is empty.
        explain.setVisibility(largeMode || TextUtils.isEmpty(category.getExplainTip()) ? View.GONE : View.VISIBLE);
        point.setText(category.getPonitTip());
        point.setVisibility(TextUtils.isEmpty(category.getPonitTip()) ? View.GONE : View.VISIBLE);
        LinearLayout functions = (LinearLayout) view.findViewById(R.id.ll_functions);
        // A recycled row still holds the labels of its previous category. Without this call, new
        // labels would be added after the old ones.
        functions.removeAllViews();
        List<TradeFunction> list = category.getFunctions();
        // The strip is hidden for a null or empty list. The loop below runs only for a non-null
        // list.
        functions.setVisibility(list == null || list.isEmpty() ? View.GONE : View.VISIBLE);
        if (list != null) {
            for (final TradeFunction function : list) {
                TextView item = new TextView(parent.getContext());
                item.setText(function.getFunctionName());
                item.setGravity(Gravity.CENTER);
                item.setTextColor(0xFF3B7BD5);
                // Padding is given in raw pixels, so its size on screen changes with display
                // density.
                item.setPadding(0, 16, 0, 16);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The position is fixed when the row is bound, but the listener field
                            // is read only when the label is tapped.
                            listener.onCategoryClick(position, function.getFunctionId());
                        }
                    }
                });
                // Zero width with weight 1 splits the row evenly. With three functions, each label
                // takes a third of the width.
                functions.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        return view;
    }
}
