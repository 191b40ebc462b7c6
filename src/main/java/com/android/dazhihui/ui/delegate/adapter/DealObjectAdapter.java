/*
 * Shows counterparty records in a RecyclerView through BaseQuickAdapter, in one of two modes fixed
 * at construction. In checkable mode, both the row's checkbox and a tap on the row toggle the
 * record's own success flag, so several rows can be marked and the marks live in the data.
 * Otherwise the adapter keeps one selected position: tapping a row selects it, tapping it again
 * clears it, and callers read it through getSelectedPosition.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.newbond.BondRecord;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 交易对手列表。checkable 为 true 时每行带勾选框（勾选状态即 BondRecord.success，可多选），
 * 否则点一行选中该行（单选，getSelectedPosition 取得）。
 */
public class DealObjectAdapter extends BaseQuickAdapter<BondRecord, BaseViewHolder> implements LoadMoreModule {
    private final boolean checkable;
    /**
     * -1 means no row is selected; only a tap in non-checkable mode changes it.
     */
    private int selectedPosition = -1;

    public DealObjectAdapter(List<BondRecord> data, boolean checkable) {
        super(R.layout.item_deal_object, data);
        this.checkable = checkable;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void clearSelection() {
        // Only resets the field; rows keep their selected look until they are next bound.
        selectedPosition = -1;
    }

    @Override
    protected void convert(BaseViewHolder holder, final BondRecord item) {
        holder.setText(R.id.tv_dealer, item.getDealerName() + " " + item.getDealerCode())
                .setText(R.id.tv_main, item.getMainName() + " " + item.getMainCode())
                .setText(R.id.tv_trader, item.getTraderName());
        // The position is captured at bind time, so a tap acts on the layout position the row had
        // when it was last bound.
        final int position = holder.getLayoutPosition();
        CheckBox checkBox = holder.getView(R.id.cb_select);
        checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        // The old listener is detached before setChecked so that restoring a recycled checkbox's
        // state does not fire the previous item's listener and overwrite that item's success flag.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.success);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> item.success = isChecked);
        // The highlight is drawn only in single-select mode; in checkable mode no row shows as
        // selected.
        holder.itemView.setSelected(!checkable && position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            if (checkable) {
                item.success = !item.success;
            } else {
                // Example: with row 3 selected, tapping row 3 gives -1 and tapping row 5 gives 5.
                selectedPosition = position == selectedPosition ? -1 : position;
            }
            // Rebinding every row is what redraws the checkbox or moves the highlight.
            notifyDataSetChanged();
        });
    }
}
