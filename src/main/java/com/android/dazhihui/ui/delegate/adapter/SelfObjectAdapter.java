/*
 * Lists own-side records with the counterparty row layout, with the checkbox always hidden. It
 * keeps one selected position: tapping a row selects it, tapping it again clears it, and every
 * change rebinds all rows so only that row draws as selected.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.newbond.BondRecord;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 本方信息列表：点一行选中该行（单选，getSelectedPosition 取得）。
 */
public class SelfObjectAdapter extends BaseQuickAdapter<BondRecord, BaseViewHolder> {
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    public SelfObjectAdapter(List<BondRecord> data) {
        super(R.layout.item_deal_object, data);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void clearSelection() {
        selectedPosition = -1;
        // Rebinding here removes the highlight from the previously selected row at once.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, BondRecord item) {
        holder.setText(R.id.tv_dealer, item.getDealerName() + " " + item.getDealerCode())
                .setText(R.id.tv_main, item.getMainName() + " " + item.getMainCode())
                .setText(R.id.tv_trader, item.getTraderName())
                .setGone(R.id.cb_select, true);
        // Captured at bind time, so a tap uses the position the row had when it was last bound.
        final int position = holder.getLayoutPosition();
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener((View v) -> {
            selectedPosition = position == selectedPosition ? -1 : position;
            notifyDataSetChanged();
        });
    }
}
