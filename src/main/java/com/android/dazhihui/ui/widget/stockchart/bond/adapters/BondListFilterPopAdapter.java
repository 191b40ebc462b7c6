/*
 * Renders the two kinds of row in a bond filter popup: type 0 rows show a heading, and type 1 rows
 * hold a nested three-column grid of options. The constructor registers a layout for each type.
 * onCreateDefViewHolder inflates that layout and wraps it in the matching holder, and convert then
 * fills the holder according to the item's type. Each content row gets a fresh ContentAdapter over
 * the item's own option list, so selection flags live on those BondFilterItem objects and survive
 * rebinding. A tap toggles one option and clears every other option in the same grid, so each grid
 * has at most one selected option.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.adapter.BaseRecyclerAdapter;
import com.android.dazhihui.adapter.BaseViewHolder2;
import com.android.dazhihui.adapter.MultiItemQuickAdapter;
import com.android.dazhihui.ui.model.stock.bond.BondFilterItem;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;

import java.util.List;

public class BondListFilterPopAdapter extends MultiItemQuickAdapter<BondFilterItem, BaseViewHolder2> {
    private static final String TAG = "BondListFilterPopAdapter==>";
    /**
     * Kept for resource lookups and for building the inner grid's layout manager and adapter. Both
     * this class and ContentAdapter hold the same reference.
     */
    private Context context;

    public BondListFilterPopAdapter(Context context) {
        super();
        // These view type ids must match the values BondFilterItem.getItemType returns, because
        // convert switches on that same number.
        addItemType(0, R.layout.bondlist_filter_dialog_title);
        addItemType(1, R.layout.bondlist_filter_dialog_content);
        this.context = context;
    }

    @Override
    protected BaseViewHolder2 onCreateDefViewHolder(ViewGroup parent, int viewType) {
        int layoutId = this.getLayoutId(viewType);
        // A layout is inflated only when a positive id comes back for the view type. Any other
        // type, or type 0 or 1 without an id, falls through to the base holder.
        if (layoutId > 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            if (viewType == 0) {
                return new TitleViewHolder(view);
            } else if (viewType == 1) {
                return new ContentViewHolder(view);
            }
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    protected void convert(BaseViewHolder2 helper, BondFilterItem item) {
        switch (item.getItemType()) {
            case 0:
                // The instanceof check stops a base-class holder from reaching the cast. In that
                // case the row is left unbound instead of failing.
                if (helper instanceof TitleViewHolder) {
                    TitleViewHolder holder = (TitleViewHolder) helper;
                    holder.tvTitle.setText(item.getTitle());
                    // The colour is chosen from the current theme at bind time: white for BLACK
                    // and text_color otherwise. A row shows a new theme only after it is bound
                    // again.
                    if (AppConfig.getInstance().getLookFace() == LookFace.BLACK) {
                        holder.tvTitle.setTextColor(context.getResources().getColor(R.color.white));
                    } else {
                        holder.tvTitle.setTextColor(context.getResources().getColor(R.color.text_color));
                    }
                }
                break;
            case 1:
                if (helper instanceof ContentViewHolder) {
                    ContentViewHolder holder = (ContentViewHolder) helper;
                    List<BondFilterItem> mList = item.getItemList();
                    // A null list skips both branches, so the grid's visibility and adapter stay
                    // as they are. An empty list hides the grid.
                    if (mList != null) {
                        if (mList.size() == 0) {
                            holder.rvContent.setVisibility(View.GONE);
                        } else {
                            holder.rvContent.setVisibility(View.VISIBLE);
                            // Three columns per row, so seven options fill three grid rows (3 + 3
                            // + 1). A new layout manager and adapter are set on every bind of the
                            // row.
                            holder.rvContent.setLayoutManager(new GridLayoutManager(context, 3) {
                                //重写canScrollVertically()方法解决recyclerview嵌套遇到的滚动事件冲突
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            });
                            ContentAdapter adapter = new ContentAdapter(mList, context);
                            holder.rvContent.setAdapter(adapter);
                            // Here i is the tapped position in this grid. Trace with options [A
                            // selected, B, C]: tapping B sets A false, B true and C false. Tapping
                            // B again sets all three false.
                            adapter.setOnItemClickListener((baseAdapter, view, i) -> {
                                if (adapter != null) {
                                    List<BondFilterItem> datas = adapter.getData();
                                    // A position at or past the list's end is ignored, so get(i)
                                    // cannot go out of range.
                                    if (datas != null && datas.size() > i) {
                                        for (int j = 0; j < datas.size(); j++) {
                                            if (i == j) {
                                                boolean selected = datas.get(i).isSelected();
                                                datas.get(i).setSelected(!selected);
                                            } else {
                                                datas.get(j).setSelected(false);
                                            }
                                        }
                                        // A full refresh redraws every cell, because up to two
                                        // cells change: the one switched on and the one switched
                                        // off.
                                        adapter.notifyDataSetChanged();
                                        // Logs the tapped option's choose type and id after the
                                        // toggle. It does not report whether the option is now on
                                        // or off.
                                        Functions.log(TAG, "筛选条件:" + datas.get(i).getChooseType() + ",id:" + datas.get(i).getId());
                                    }

                                }
                            });
                        }
                    }
                }
                break;
            default:
                break;
        }

    }


    /**
     * Wraps the heading layout. convert sets only the text and colour of tvTitle.
     */
    class TitleViewHolder extends BaseViewHolder2 {
        TextView tvTitle;
        LinearLayout titleRoot;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            titleRoot = itemView.findViewById(R.id.ll_title_root);
        }
    }

    /**
     * rvContent is the nested grid that convert fills for type 1 rows.
     */
    class ContentViewHolder extends BaseViewHolder2 {
        LinearLayout contentRoot;
        RecyclerView rvContent;

        public ContentViewHolder(View itemView) {
            super(itemView);
            rvContent = itemView.findViewById(R.id.rv_content);
            contentRoot = itemView.findViewById(R.id.ll_content_root);
        }
    }


    /**
     * Binds each option cell from one grid layout. Its look comes from the item's selected flag
     * and the current theme.
     */
    class ContentAdapter extends BaseRecyclerAdapter<BondFilterItem, ContentAdapter.ViewHolder> {
        private Context context;

        public ContentAdapter(List<BondFilterItem> data, Context context) {
            super(R.layout.bond_list_filter_dialog_content_grid, data);
            this.context = context;
        }

        @Override
        protected void convert(ViewHolder holder, BondFilterItem item) {
            holder.title.setText(item.getTitle());
            LookFace lookFace = AppConfig.getInstance().getLookFace();
            // Selected cells get blue text and the theme's "sel" background. Unselected cells get
            // the "unsel" background with white or text_color text, depending on the theme.
            if (item.isSelected()) {
                holder.llRoot.setBackground(context.getResources().getDrawable(lookFace == LookFace.BLACK ? R.drawable.shape_bond_list_filter_content_sel_bg_black : R.drawable.shape_bond_list_filter_content_sel_bg_white));
                holder.title.setTextColor(context.getResources().getColor(R.color.common_color_blue));
            } else {
                holder.llRoot.setBackground(context.getResources().getDrawable(lookFace == LookFace.BLACK ? R.drawable.shape_bond_list_filter_content_unsel_bg_black : R.drawable.shape_bond_list_filter_content_unsel_bg_white));
                holder.title.setTextColor(context.getResources().getColor(lookFace == LookFace.BLACK ? R.color.white : R.color.text_color));
            }
        }

        class ViewHolder extends BaseViewHolder2 {
            TextView title;
            private LinearLayout llRoot;

            public ViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.tv_title);
                llRoot = view.findViewById(R.id.ll_root);
            }
        }

    }
}
