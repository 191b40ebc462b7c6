/*
 * Draws a fixed-height horizontal strip of filter tabs through a RecyclerView; the selected index
 * lives in selectedPosition, which the adapter, the view holders and select() all share. A tap or
 * a select() call updates that index, rebinds every tab and tells IndicatorListener the item's
 * label and type. When scrolling changes state, the strip reports the first visible item's
 * position and left offset. Tab labels are reloaded from FilterTypes on a mode or stock change,
 * and tab colors follow the stored LookFace.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.CenterLayoutManager;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.FilterTypes;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

import java.util.List;

public class BondIndicator extends RelativeLayout implements IBondView<BondContainer> {
	private LookFace lookFace;
	private RecyclerView recyclerView;
	private CenterLayoutManager centerLayoutManager;
	private BondContainer bondContainer;
	/**
	 * The list stays null until setLabelList gives a non-null one; until then getItemCount returns
	 * 0 and no tabs are shown.
	 */
	private final Adapter adapter = new Adapter();
	/**
	 * Starts at 0, so the first tab is selected until a tap or select() changes it.
	 */
	private int selectedPosition;
	private List<FilterTypes.FilterItem> list;
	private IndicatorListener listener;

	public BondIndicator(Context context) {
		super(context);
		init();
	}

	public BondIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BondIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BondIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	@Override
	public BondContainer getContainer() {
		return bondContainer;
	}

	@Override
	public void setContainer(BondContainer bondContainer) {
		this.bondContainer = bondContainer;
	}

	@Override
	public void onChangeMode(QueryScope queryScope) {
		setLabelList(FilterTypes.getInstance().getFilterItems());
	}

	@Override
	public void onChangeType(QueryScope queryScope, InteractionType interactionType) {
		onChangeMode(queryScope);
		onChangeType(interactionType);
	}

	@Override
	public void onChangeType(InteractionType interactionType) {
	}

	@Override
	public void onChangeStock(StockVo stockVo) {
		setLabelList(FilterTypes.getInstance().getFilterItems());

		StockChartContainer stockChartContainer = bondContainer != null ? bondContainer.mHolder : null;
		TabSelection selection = stockChartContainer != null && stockChartContainer.getHolder() != null ?
				stockChartContainer.getHolder().getTabSelection() : null;
		if (selection != null) {
			if (selection.getPreviousBondDeal() != bondContainer.getDealType()) {
				select(selection.getPreviousBondDeal());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.dip30), MeasureSpec.EXACTLY));
	}

	@Override
	public Activity getViewAttachedActivity() {
		BondContainer bondContainer = getContainer();
		return bondContainer != null ? bondContainer.getViewAttachedActivity() : null;
	}

	@Override
	public LookFace getDisplayLookFace() {
		BondContainer bondContainer = getContainer();
		// With no container, the app-wide look face is used.
		return bondContainer != null ? bondContainer.getDisplayLookFace() : AppConfig.getInstance().getLookFace();
	}

	private void init() {
		// The RecyclerView fills the width and is centered vertically. A horizontal
		// CenterLayoutManager is used so that smoothScrollToPosition can center the tapped tab.
		recyclerView = new RecyclerView(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		addView(recyclerView, layoutParams);
		centerLayoutManager = new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
		recyclerView.setLayoutManager(centerLayoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (recyclerView.getLayoutManager() != null) {
					getPositionAndOffset();
				}
			}
		});
		recyclerView.setAdapter(adapter);
	}

	private void getPositionAndOffset() {
		// The first attached child is the leftmost visible item. Its left edge can be negative:
		// -20 means 20 px are scrolled out of view. With no children, the listener gets 0 and 0.
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		int offset = 0;
		int position = 0;
		View mostLeftItemView = layoutManager.getChildAt(0);
		if (mostLeftItemView != null) {
			offset = mostLeftItemView.getLeft();
			position = layoutManager.getPosition(mostLeftItemView);
		}
		IndicatorListener clickListener = this.listener;
		if (clickListener != null) {
			clickListener.onScrollChange(offset, position);
		}
	}

	@Override
	public void changeLookFace(LookFace lookFace) {
		// lookFace is stored before notifyDataSetChanged so the rebound holders read the new
		// value. The background is white for WHITE and the dark style color for any other face.
		this.lookFace = lookFace;
		adapter.notifyDataSetChanged();
		if (lookFace == LookFace.WHITE) {
			setBackgroundColor(ResourcesCompat.getColor(this.getResources(), R.color.white, null));
		} else {
			setBackgroundColor(ResourcesCompat.getColor(this.getResources(), R.color.black_style_black3, null));
		}
	}

	@Override
	public void onDataChanged() {
		Functions.refresh(this);
	}

	private class Adapter extends RecyclerView.Adapter<ViewHolder> {

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.indicator_bond_item, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			holder.bind(list.get(position), position == selectedPosition);
		}

		@Override
		public int getItemCount() {
			return list != null ? list.size() : 0;
		}
	}

	private class ViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
		private final TextView tab;
		private FilterTypes.FilterItem item;

		public ViewHolder(View itemView) {
			super(itemView);
			tab = (TextView) itemView.findViewById(R.id.text);
			tab.setOnClickListener(this);
		}

		/**
		 * A selected tab is bold and uses the selected colors and background. Any lookFace other
		 * than WHITE, including null before the first changeLookFace, gets the black variants.
		 */
		public void bind(FilterTypes.FilterItem item, boolean isSelect) {
			this.item = item;
			tab.setText(item.label);
			Resources resources = BondIndicator.this.getResources();
			if (isSelect) {
				tab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				if (lookFace == LookFace.WHITE) {
					tab.setTextColor(ResourcesCompat.getColor(resources, R.color.bond_tab_indicator_text_selected_white, null));
					tab.setBackgroundResource(R.drawable.background_bond_tab_indicator_selected_white);
				} else {
					tab.setTextColor(ResourcesCompat.getColor(resources, R.color.bond_tab_indicator_text_selected_black, null));
					tab.setBackgroundResource(R.drawable.background_bond_tab_indicator_selected_black);
				}
			} else {
				tab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				if (lookFace == LookFace.WHITE) {
					tab.setTextColor(ResourcesCompat.getColor(resources, R.color.bond_tab_indicator_text_normal_white, null));
					tab.setBackgroundResource(R.drawable.background_bond_tab_indicator_normal_white);
				} else {
					tab.setTextColor(ResourcesCompat.getColor(resources, R.color.bond_tab_indicator_text_normal_black, null));
					tab.setBackgroundResource(R.drawable.background_bond_tab_indicator_normal_black);
				}
			}
		}

		@Override
		public void onClick(View v) {
			// The listener is told and the tabs are rebound only when the selection actually
			// changes; tapping the tab that is already selected only centers it again. For
			// example, with tab 2 selected, tapping tab 5 sends tab 5's label and type, rebinds
			// all tabs and centers tab 5.
			final int oldSelectedPosition = selectedPosition;
			// This can be NO_POSITION (-1) if the holder is no longer bound. The click is then
			// ignored.
			final int clickedPosition = getAdapterPosition();
			if (clickedPosition == RecyclerView.NO_POSITION) {
				return;
			}
			selectedPosition = clickedPosition;
			IndicatorListener clickListener = listener;
			if (clickListener != null && item != null && oldSelectedPosition != selectedPosition) {
				clickListener.onItemSelected(item.label, item.type);
			}
			if (oldSelectedPosition != selectedPosition) {
				adapter.notifyDataSetChanged();
			}
			centerLayoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(),
					selectedPosition);
		}
	}

	public interface IndicatorListener {
		void onItemSelected(String label, int type);

		void onScrollChange(int offset, int position);
	}

	/**
	 * Finds the first item whose type equals the deal's priority and falls back to index 0 when
	 * none matches. For example, with types [1, 3, 5] and priority 3, index 1 is chosen. The
	 * listener is notified only when the index changes.
	 */
	public void select(InteractionType selectedBondDeal) {
		int tempPosition = 0;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				FilterTypes.FilterItem filterItem = list.get(i);
				if (filterItem != null && filterItem.type == selectedBondDeal.priority) {
					tempPosition = i;
					break;
				}
			}
		}
		if (tempPosition != selectedPosition) {
			selectedPosition = tempPosition;
			adapter.notifyDataSetChanged();
			IndicatorListener clickListener = listener;
			if (clickListener != null) {
				FilterTypes.FilterItem filterItem = list.get(selectedPosition);
				clickListener.onItemSelected(filterItem.label, filterItem.type);
			}
		}
	}

	public void setLabelList(List<FilterTypes.FilterItem> list) {
		// A null argument keeps the current list, but the adapter is refreshed either way.
		if (list != null) {
			this.list = list;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only one listener is kept; a new one replaces the old, and null stops the callbacks.
	 */
	public void setListener(IndicatorListener listener) {
		this.listener = listener;
	}
}
