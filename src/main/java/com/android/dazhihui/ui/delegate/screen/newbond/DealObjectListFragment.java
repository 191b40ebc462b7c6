/*
 * Confirm dialog that shows a list of BondRecord entries as a four-column grid inside the dialog's
 * content area. The caller hands the list over through setDealObjects before the dialog binds its
 * extra views. onExtraViewsBound then builds the RecyclerView and an adapter over that same list
 * object.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 以网格形式展示交易对手列表
 */
public class DealObjectListFragment extends ConfirmDialog {

    private DealObjectGridAdapter adapter;
    /**
     * Handed to the adapter by reference when the views are bound; a list set after that point
     * does not reach an adapter that already exists.
     */
    private List<BondRecord> dealObjects;

    @Override
    public void onExtraViewsBound(View frame) {
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Four cells per row; further items wrap onto new rows.
        list.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        adapter = new DealObjectGridAdapter(dealObjects);
        list.setAdapter(adapter);
        contentLayout.addView(list);
    }

    public void setDealObjects(List<BondRecord> dealObjects) {
        this.dealObjects = dealObjects;
    }

    private static class DealObjectGridAdapter extends BaseQuickAdapter<BondRecord, BaseViewHolder> {

        public DealObjectGridAdapter(List<BondRecord> list) {
            super(R.layout.item_object_list, list);
        }

        @Override
        protected void convert(BaseViewHolder holder, BondRecord recordInfo) {
            // Each cell shows the dealer code and the main type joined by "|". The layout's delete
            // icon is hidden because this grid offers no removal.
            holder.setText(R.id.tv_content, recordInfo.getDealerCode() + "|" + recordInfo.getMainType())
                    .setVisible(R.id.iv_delete, false);
        }
    }
}
