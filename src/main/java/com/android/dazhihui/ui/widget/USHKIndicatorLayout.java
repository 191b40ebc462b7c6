/*
 * A header with a horizontally scrolling strip of indicator labels and an explanation bar that has
 * a close icon. setChilds appends labels to the list that IndicatorAdapter binds from. Tapping a
 * label stores it as selected, reports its text through IndexListener, rebinds every row and
 * smooth-scrolls to it. Each scroll-state change reports the first attached item's position and
 * left offset, which scrollToPosition can apply back. The static explainVisible flag, once cleared
 * by the close icon, hides the explanation bar in every layout built afterwards in the process.
 * setTheme recolours the background, explanation text, divider and rows.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

import java.util.ArrayList;
import java.util.List;

/**
 *港美股指标选择
 */
public class USHKIndicatorLayout extends LinearLayout implements View.OnClickListener {
    private Context context;
    private LookFace theme = LookFace.BLACK;

    /**
     * Static, so it is shared by all instances and read only when a layout is inflated. Closing
     * the bar in one instance does not hide it in instances that already exist.
     */
    public static boolean explainVisible = true;

    private RecyclerView recyclerView;
    private CenterLayoutManager layoutManager;
    private LinearLayout bgLayout;
    private TextView explainText;
    private View bottomLine;
    /**说明栏*/
    private RelativeLayout explainLayout;
    private RelativeLayout titleLayout;
    private LinearLayout ahTitleLayout;
    /**
     * When false, setType returns without touching the title views.
     */
    private boolean showTitle = true;

    /**
     * This same list object is passed to the adapter, and binding reads it through the outer
     * instance. New labels show up once the adapter is notified.
     */
    private List<IndicatorItem> items;
    private IndicatorAdapter adapter;

    private IndexListener indexListener;

    public interface IndexListener{
        void onIndexSelected(String index);
        void onIndexScrolled(int positionOffset, int position);
    }

    public void setIndexInter(IndexListener indexListener){
        this.indexListener = indexListener;
    }

    public USHKIndicatorLayout(Context context) {
        this(context, null);
    }

    public USHKIndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public USHKIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView(){
        View rootView = LayoutInflater.from(context).inflate(R.layout.market_new_uskh_header_indicator,this);
        bgLayout = (LinearLayout) rootView.findViewById(R.id.ll_bg);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        ahTitleLayout = (LinearLayout) rootView.findViewById(R.id.rl_ah_title);

        explainText = (TextView) rootView.findViewById(R.id.explain_tv);
        explainLayout = (RelativeLayout) rootView.findViewById(R.id.rl_explain);
        bottomLine = rootView.findViewById(R.id.bottom_line);

        View deleteView = rootView.findViewById(R.id.img_delete);
        deleteView.setOnClickListener(this);


        // Checked only at construction, so the bar starts hidden once any instance has closed it.
        if(!explainVisible){
            explainLayout.setVisibility(GONE);
        }

        // A CenterLayoutManager is kept so taps can call its smoothScrollToPosition.
        layoutManager = new CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reports on every state change, including the start of a drag and the settle to
                // idle, so the listener can be called several times per gesture.
                if (recyclerView.getLayoutManager() != null) {
                   getPositionAndOffset();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        items = new ArrayList<>();
        adapter = new IndicatorAdapter(context,items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * getChildAt(0) is the first attached child, which may be partly scrolled off. Its left edge
     * is then zero or negative, so an item scrolled 30px past the start reports offset -30. With
     * no children, (0, 0) is reported. Passing the pair to scrollToPosition restores the spot.
     */
    private void getPositionAndOffset() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View topView = layoutManager.getChildAt(0);
        int position = 0;
        int positionOffset = 0;
        if (topView!=null){
            positionOffset = topView.getLeft();
            position = layoutManager.getPosition(topView);
        }
        if(indexListener!=null){
            indexListener.onIndexScrolled(positionOffset, position);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId==R.id.img_delete){
            explainLayout.setVisibility(GONE);
            // Clearing the static flag makes later instances start with the bar hidden.
            explainVisible = false;
        }
    }

    public class IndicatorItem{
        public String text;

        public IndicatorItem(String text) {
            this.text = text;
        }
    }

    public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorViewHolder>{

        private Context context;
        private List<IndicatorItem> items;
        /**
         * Starts at 0, so the first label is shown selected before any tap or setSelected call.
         */
        public int selectedIndex = 0;

        public IndicatorAdapter(Context context, List<IndicatorItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public void onBindViewHolder(IndicatorViewHolder holder, int position) {
            final IndicatorItem item = USHKIndicatorLayout.this.items.get(position);
            holder.textView.setText(item.text);
            // Selected text uses the same blue in both themes. In the black theme, unselected text
            // is also that blue and differs from the selected label only by its background.
            if(selectedIndex==position){
                if(theme==LookFace.WHITE){
                    holder.textView.setTextColor(Color.parseColor("#3E6AC5"));
                    holder.textView.setBackgroundResource(R.drawable.shape_ushk_indicator_text_selected_bg);
                }else {
                    holder.textView.setTextColor(Color.parseColor("#3E6AC5"));
                    holder.textView.setBackgroundResource(R.drawable.shape_ushk_indicator_text_selected_black_bg);
                }
            }else {
                if(theme==LookFace.WHITE){
                    holder.textView.setTextColor(Color.parseColor("#666666"));
                    holder.textView.setBackgroundResource(R.drawable.shape_ushk_indicator_text_bg);
                }else {
                    holder.textView.setTextColor(Color.parseColor("#3E6AC5"));
                    holder.textView.setBackgroundResource(R.drawable.shape_ushk_indicator_text_black_bg);
                }
            }
            // The listener is created per bind and captures that bind's position. It stays correct
            // because every selection change rebinds all rows.
            holder.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = position;
                    if (indexListener!=null){
                        indexListener.onIndexSelected(item.text);
                    }
                    notifyDataSetChanged();
                    // Centres the tapped label via the CenterLayoutManager, passing a fresh
                    // RecyclerView.State.
                    layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports no rows when the list is null.
            return items==null?0:items.size();
        }

        @Override
        public IndicatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.market_index_indicator_textview,parent,false);
            return new IndicatorViewHolder(itemView);
        }
    }

    public class IndicatorViewHolder extends RecyclerView.ViewHolder{
        private TextView textView;
        public IndicatorViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);

        }
    }

    /**
     * Appends without clearing, so a second call adds duplicate labels after the existing ones.
     * selectedIndex is not reset.
     */
    public void setChilds(String[] indicator){
        for (int i = 0; i < indicator.length; i++) {
            IndicatorItem item = new IndicatorItem(indicator[i]);
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Negative positions are ignored. The offset is in pixels from the start edge, the form
     * reported by getPositionAndOffset.
     */
    public void scrollToPosition(int position, int offset){
        if (recyclerView.getLayoutManager() != null && position >= 0) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
        }
    }

    /**
     * Highlights without notifying IndexListener or scrolling. A position outside the list leaves
     * no row highlighted.
     */
    public void setSelected(int position){
        adapter.selectedIndex = position;
        adapter.notifyDataSetChanged();
    }

    public void setTheme(LookFace theme){
        this.theme = theme;

        if(this.theme== LookFace.WHITE){
            bgLayout.setBackgroundResource(R.drawable.theme_white_selfstock_item_bg);
            explainText.setTextColor(context.getResources().getColor(R.color.gray66));
            bottomLine.setBackgroundColor(context.getResources().getColor(R.color.theme_white_market_divider_line));
        }else {
            bgLayout.setBackgroundResource(R.drawable.theme_black_selfstock_item_bg);
            explainText.setTextColor(Color.parseColor("#8B9CB5"));
            bottomLine.setBackgroundColor(context.getResources().getColor(R.color.theme_black_market_divider_line));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The only case is default, so any non-null type shows titleLayout and hides ahTitleLayout. A
     * null String throws NullPointerException in the switch.
     */
    public void setType(String type) {
        if(!showTitle){
            return;
        }
        switch (type) {

            default:
                titleLayout.setVisibility(VISIBLE);
                ahTitleLayout.setVisibility(GONE);
                break;
        }
    }

    /**
     * Passing true only stores the flag. Views hidden by an earlier false call stay hidden, though
     * a later setType shows titleLayout again while bottomLine stays gone.
     */
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        if (!showTitle) {
            titleLayout.setVisibility(GONE);
            ahTitleLayout.setVisibility(GONE);
            bottomLine.setVisibility(GONE);
        }
    }
}
