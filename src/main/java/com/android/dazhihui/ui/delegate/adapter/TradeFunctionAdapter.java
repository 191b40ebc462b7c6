/*
 * Shows trade functions as a RecyclerView grid, each cell with the function's icon and name. The
 * click listener is attached once per view holder, at creation. At tap time it looks up the
 * function by the holder's current adapter position, so it stays correct when the holder is reused
 * for another item. The tap passes the function id and the hosting activity to
 * TradeUtils.openFunctionById. The list is kept by reference, so changes to it show once the
 * adapter is notified.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.domain.TradeFunction;

import java.util.List;

/**
 * 功能宫格：每格一个功能的图标和名称，点击打开该功能。
 */
public class TradeFunctionAdapter extends RecyclerView.Adapter<TradeFunctionAdapter.FunctionViewHolder> {
    private final List<TradeFunction> functions;

    public TradeFunctionAdapter(List<TradeFunction> functions) {
        this.functions = functions;
    }

    @Override
    public FunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.trademain_iconfunction_edit_gridview_item_layout, parent, false);
        final FunctionViewHolder holder = new FunctionViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the position at tap time, rather than capturing it in onBindViewHolder,
                // keeps the listener pointing at whatever item the holder now shows.
                TradeFunction function = functions.get(holder.getAdapterPosition());
                // openFunctionById takes an Activity, so the clicked view's context is cast to
                // one.
                TradeUtils.openFunctionById((Activity) v.getContext(), function.getFunctionId());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(FunctionViewHolder holder, int position) {
        TradeFunction function = functions.get(position);
        holder.iconView.setImageResource(function.getFunctionIconRes());
        // The layout's state icon is hidden on every bind in this grid.
        holder.stateView.setVisibility(View.GONE);
        holder.nameView.setText(function.getFunctionName());
    }

    @Override
    public int getItemCount() {
        return functions.size();
    }

    /**
     * Caches the three child views so binding does not search the view tree each time.
     */
    static class FunctionViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final ImageView stateView;
        final TextView nameView;

        FunctionViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.img_function);
            stateView = (ImageView) itemView.findViewById(R.id.img_function_state);
            nameView = (TextView) itemView.findViewById(R.id.tv_function_name);
        }
    }
}
