/*
 * An activity that lets the user choose and order the trade functions shown in a selected grid,
 * adding them from per-category grids, removing them, and dragging them to reorder. setupViews
 * builds selectedFunctions from the UserSession id array for the current mode, keeps a snapshot in
 * originalFunctions, and builds one adapter per category whose entries carry a selected flag. The
 * header's right button toggles editMode, and leaving edit mode saves when the list differs from
 * the snapshot. Every adapter reads editMode, and addFunction and removeFunction update both the
 * selected list and the category flags before refreshing all adapters. confirmExit offers to save
 * pending edits and sets result 17 if any save happened during the session.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.domain.TradeFunction;
import com.android.dazhihui.ui.delegate.domain.TradeFunctionCategory;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements both header interfaces, so header taps arrive in OnChildClick and title setup goes
 * through createTitleObj and getTitle.
 */
public class TradeMainIconFunctionEditScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
	private DzhHeader header;
	private LinearLayout allFunctionsLayout;
	private RecyclerView functionList;
	private FunctionAdapter selectedAdapter;
	/**
	 * The selected grid's adapter holds this same list, so any add, remove or drag changes what
	 * that grid shows after a notify.
	 */
	private ArrayList<TradeFunction> selectedFunctions;
	private ArrayList<TradeFunctionCategory> categories;
	/**
	 * Holds one adapter per entry of categories, in the same order; refreshAdapters walks it.
	 */
	private ArrayList<FunctionAdapter> categoryAdapters;
	/** 原始功能列表 */
	private ArrayList<TradeFunction> originalFunctions;
	/** 记录是否有修改 */
	private boolean changed;

	/**
	 * Serves both grids: with removable true (the selected grid) an edit-mode tap removes the
	 * function, and with it false (category grids) an edit-mode tap adds it; outside edit mode a
	 * tap in either grid opens the function.
	 */
	class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.FunctionViewHolder> {
		private List<TradeFunction> functions;
		private boolean removable = false;

		public FunctionAdapter(List<TradeFunction> functions, boolean removable) {
			this.functions = functions;
			this.removable=removable;
		}

		@Override
		public FunctionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.trademain_iconfunction_edit_gridview_item_layout, viewGroup, false);
			// Replaces the inflated layout params with full width and a fixed dip85 height for
			// every cell.
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dip85)));
			final FunctionViewHolder holder=new FunctionViewHolder(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read when the tap happens, so it reflects any drags or
					// removals made after the cell was bound.
					int position = holder.getAdapterPosition();
					TradeFunction func = functions.get(position);
					if (editMode) {
						if (removable){
							removeFunction(func.getFunctionId());
						}else{
							// 添加时最多添加11个
							if (selectedFunctions.size() >= 11) {
								showShortToast("添加功能已达上限，最多添加11个。");
							} else {
								// Already-selected entries are ignored, which keeps the same id
								// from being added twice.
								if (func.isIsSelected()){
									return ;
								}else{
									addFunction(func.getFunctionId());
								}
							}
						}
					} else {
						TradeUtils.openFunctionById(TradeMainIconFunctionEditScreen.this, func.getFunctionId());
					}
				}
			});
			return holder;
		}

		@Override
		public void onBindViewHolder(FunctionViewHolder holder, int position) {
			TradeFunction func=this.functions.get(position);
			holder.iconView.setImageResource(func.getFunctionIconRes());
			// The state icon depends on editMode, which is why toggling the mode rebinds every
			// adapter through refreshAdapters.
			if (editMode){
				if (removable){
					holder.stateView.setImageResource(R.drawable.item_edit_del);
					holder.stateView.setVisibility(View.VISIBLE);
				}else {
					// Category cells show the "unadd" image while their function is selected and
					// the "add" image otherwise.
					if (func.isIsSelected()){
						holder.stateView.setImageResource(R.drawable.item_edit_unadd);
					}else {
						holder.stateView.setImageResource(R.drawable.item_edit_add);
					}
					// 已添加的功能不处理点击事件
					holder.stateView.setVisibility(View.VISIBLE);
				}
			}else {
				holder.stateView.setVisibility(View.GONE);
			}
			holder.nameView.setText(func.getFunctionName());
		}

		@Override
		public int getItemCount() {
			return functions.size();
		}
		
		/**
		 * 处理交换item
		 *
		 */
		void moveItem(int fromPosition, int toPosition) {
			// Adjacent swaps shift every item in between by one slot instead of exchanging the two
			// ends. For [A,B,C,D] moved from 0 to 2: swap(0,1) gives [B,A,C,D], swap(1,2) gives
			// [B,C,A,D], and D is untouched, which matches the single move reported by
			// notifyItemMoved.
			if (fromPosition < toPosition) {
				// 向下拖动，需要将当前位置的item依次向下交换
				for (int i = fromPosition; i < toPosition; i++) {
					Collections.swap(functions, i, i + 1);
				}
			} else {
				// 向上拖动，需要将当前位置的item依次向上交换
				for (int i = fromPosition; i > toPosition; i--) {
					Collections.swap(functions, i, i - 1);
				}
			}
			notifyItemMoved(fromPosition, toPosition);
		}
		
		class FunctionViewHolder extends RecyclerView.ViewHolder{
			ImageView iconView;
			ImageView stateView;
			TextView nameView;

			public FunctionViewHolder(View itemView) {
				super(itemView);
				iconView = (ImageView) itemView.findViewById(R.id.img_function);
				stateView = (ImageView) itemView.findViewById(R.id.img_function_state);
				nameView = (TextView) itemView.findViewById(R.id.tv_function_name);
			}
		}
	}

    /**
     * Drag handling for the selected grid only, since the helper is attached to functionList
     * alone.
     */
    class ItemMoveCallback extends ItemTouchHelper.Callback {

        private FunctionAdapter adapter;

        public ItemMoveCallback(FunctionAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Called each time a dragged cell crosses another. It moves the item in selectedFunctions
         * straight away, so isFunctionsChanged sees a pure reorder as a change, and returning true
         * tells ItemTouchHelper that the move was applied.
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // 得到item原来的position
            int fromPosition = viewHolder.getAdapterPosition();
            // 得到目标item的position
            int toPosition = target.getAdapterPosition();
            int position = viewHolder.getLayoutPosition();
            // 交换数据
            this.adapter.moveItem(fromPosition, toPosition);
            return true;
        }

        /**
         * Swipe flags are 0 in getMovementFlags, so no swipe reaches this.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        	// 滑动时的回调，未使用
        }

        /**
         * 设置拖动标志
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            FunctionAdapter adapter = (FunctionAdapter) recyclerView.getAdapter();
            // Zero movement flags turn dragging off whenever the screen is not in edit mode.
            if (!editMode){
            	// 非编辑状态下不进行拖拽操作
            	return 0;
            }
            int position = viewHolder.getLayoutPosition();
            // All four directions are allowed because cells move across a four-column grid; swipe
            // directions are 0.
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            if (dX != 0 && dY != 0 || isCurrentlyActive) {
                FunctionAdapter adapter = (FunctionAdapter) recyclerView.getAdapter();
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Tints the cell while it is dragged; clearView sets it back to white when the drag
            // ends.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            	((FunctionAdapter.FunctionViewHolder)viewHolder).itemView.setBackgroundColor(Color.parseColor("#FDFDFE"));
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            ((FunctionAdapter.FunctionViewHolder)viewHolder).itemView.setBackgroundColor(Color.WHITE);
        }
    }

	/** 编辑状态，默认为非编辑状态 */
	private boolean editMode = false;

	/**
	 * Read once when the activity is created; it chooses between the trade and margin id arrays,
	 * the category name list, and the save call.
	 */
	private boolean tradeMode = (TradeUtils.tradeType == 0);

	private void findViews() {
		header = (DzhHeader) findViewById(R.id.dzhheader);
		functionList = (RecyclerView) findViewById(R.id.recyclerview_selected_functions);
		allFunctionsLayout = (LinearLayout) findViewById(R.id.ll_all_functions);
	}

	private void setupViews() {
		header.setup(this, this);
		selectedFunctions = new ArrayList<TradeFunction>();
		String[] functionIds=tradeMode?UserSession.tradeFunctionIds:UserSession.marginFunctionIds;
		for (int i = 0; i < functionIds.length; i++) {
			// 跳过trade_function_id_11对应的功能
			if (!functionIds[i].equals(getResources().getString(R.string.trade_function_id_11))) {
				selectedFunctions.add(new TradeFunction(functionIds[i], TradeUtils.getFunctionIcon(functionIds[i])));
			}
		}
		// A shallow copy: both lists hold the same TradeFunction objects but keep separate order,
		// which is all isFunctionsChanged needs because it compares ids by position.
		originalFunctions = (ArrayList<TradeFunction>) selectedFunctions.clone();
		categories = new ArrayList<TradeFunctionCategory>();
		categoryAdapters = new ArrayList<FunctionAdapter>();
		String[] categoryNames = tradeMode ? this.getResources().getStringArray(R.array.TradeMenuCommonCategoryList)
				: this.getResources().getStringArray(R.array.MarginMenuCommonCategoryList);
		for (int i = 0; i < categoryNames.length; i++) {
			String categoryName = categoryNames[i];
			ArrayList<TradeFunction> funcs = new ArrayList<TradeFunction>();
			String[] functionIdStrings = TradeUtils.getCategoryFunctionIds(categoryName);
			for (int j = 0; j < functionIdStrings.length; j++) {
				// The selected flag comes from containsFunction against selectedFunctions, so that
				// list must already be filled at this point.
				funcs.add(new TradeFunction(functionIdStrings[j], TradeUtils.getFunctionIcon(functionIdStrings[j]),
						containsFunction(functionIdStrings[j])));
			}
			categories.add(new TradeFunctionCategory(categoryName, funcs));
		}
		
		// Four columns, the same as each category grid.
		GridLayoutManager manager = new GridLayoutManager(this, 4);
		functionList.setLayoutManager(manager);
		selectedAdapter=new FunctionAdapter(selectedFunctions,true);
		functionList.setAdapter(selectedAdapter);
		functionList.setHasFixedSize(true);
		functionList.setNestedScrollingEnabled(false);
		ItemMoveCallback callback = new ItemMoveCallback(selectedAdapter);
		// 创建ItemTouchHelper
		ItemTouchHelper ath = new ItemTouchHelper(callback);
		// 绑定到RecyclerView
		ath.attachToRecyclerView(functionList);
		View view;
        // 添加编辑布局内容
        for (int i=0;i<categories.size();i++) {
        	// Each category gets its own inflated block with a name label and a grid whose adapter
        	// wraps that category's function list; blocks are appended in the order of
        	// categoryNames.
        	view = (LinearLayout)getLayoutInflater().inflate(R.layout.trademain_iconfunction_edit_item_layout, null);
            // 设置类别名称
            TextView categoryNameText = ((TextView)view.findViewById(R.id.tv_category_name));
            categoryNameText.setText(categories.get(i).getFunctionCategoryName());
            // 设置列表对应的数据源
            RecyclerView recyclerview = (RecyclerView) view.findViewById(R.id.recycelview);
            recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
            FunctionAdapter adapter=new FunctionAdapter(categories.get(i).getFunctions(),false);
            recyclerview.setAdapter(adapter);
            recyclerview.setHasFixedSize(true);
            recyclerview.setNestedScrollingEnabled(false);
            allFunctionsLayout.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

            categoryAdapters.add(adapter);
        }
	}
	
	/**
	 * Returns true on a size difference or on any position whose ids differ. For example, original
	 * [a,b] against selected [b,a] returns true at i=0, so reordering alone counts as a change.
	 */
	private boolean isFunctionsChanged() {
		if (originalFunctions.size() != selectedFunctions.size()) {
			return true;
		}
		for (int i = 0; i < selectedFunctions.size(); i++) {
			if (!originalFunctions.get(i).getFunctionId().equals(selectedFunctions.get(i).getFunctionId())) {
				return true;
			}
		}
		return false;
	}
	
	/** 保存功能信息 */
	private void saveFunctions() {
		// Once any save writes ids, changed stays true for the rest of the activity, and
		// confirmExit reports it whichever dialog button is chosen.
		if (isFunctionsChanged()) {
			changed = true;
		} else {
			return;
		}
		String[] selectedFunctionIds=new String[selectedFunctions.size()];
		for (int i = 0; i < selectedFunctions.size(); i++) {
			selectedFunctionIds[i] = selectedFunctions.get(i).getFunctionId();
		}

		if (tradeMode) {
			UserSession.tradeFunctionIds = selectedFunctionIds;
			// The mode selects both the static array to replace and the argument passed to save.
			UserSession.getInstance().save(63);
		} else {
			UserSession.marginFunctionIds = selectedFunctionIds;
			UserSession.getInstance().save(65);
		}
		// Takes a new snapshot so later comparisons are made against what was just saved.
		originalFunctions = (ArrayList<TradeFunction>) selectedFunctions.clone();
	}

	/**
	 * 刷新各类别的功能列表
	 */
	private void refreshAdapters() {
		// Does nothing until both the category adapters and the selected adapter exist.
		if (categoryAdapters != null && selectedAdapter!=null) {
			selectedAdapter.notifyDataSetChanged();
			for (int i = 0; i < categoryAdapters.size(); i++) {
				categoryAdapters.get(i).notifyDataSetChanged();
			}
		}
	}

	/**
	 * 添加一个功能Id到已添加列表中
	 */
	private void addFunction(String functionId) {
		// 记录到已添加列表中
		selectedFunctions.add(new TradeFunction(functionId, TradeUtils.getFunctionIcon(functionId)));
		// 修改对应所属类别中的状态
		for (int i = 0; i < categories.size(); i++) {
			TradeFunctionCategory category = categories.get(i);
			for (int j = 0; j < category.getFunctions().size(); j++) {
				if (functionId.equals(category.getFunctions().get(j).getFunctionId())) {
					category.getFunctions().get(j).setIsSelected(true);
					break;
				}
			}
		}
		refreshAdapters();
	}

	/**
	 * 从已添加列表中删除
	 */
	private void removeFunction(String functionId) {
		// Only the first matching entry is removed; the category flags are then cleared the same
		// way addFunction sets them.
		for (int i = 0; i < selectedFunctions.size(); i++) {
			if (functionId.equals(selectedFunctions.get(i).getFunctionId())) {
				selectedFunctions.remove(i);
				break;
			}
		}
		// 修改对应所属类别中的状态
		for (int i = 0; i < categories.size(); i++) {
			TradeFunctionCategory category = categories.get(i);
			for (int j = 0; j < category.getFunctions().size(); j++) {
				if (functionId.equals(category.getFunctions().get(j).getFunctionId())) {
					category.getFunctions().get(j).setIsSelected(false);
					break;
				}
			}
		}
		refreshAdapters();
	}

	/**
	 * 是否包含这个功能
	 */
	private boolean containsFunction(String functionId) {
		for (int i = 0; i < selectedFunctions.size(); i++) {
			if (functionId.equals(selectedFunctions.get(i).getFunctionId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 leads to confirmExit and tag 3 toggles edit mode; every click is reported as
		// handled.
		int childId = (Integer) v.getTag();

		switch (childId) {
		case 0:
			confirmExit();
			break;
		case 3:
			if (editMode) {
				// Leaving edit mode saves right away, and refreshAdapters then rebinds the cells
				// so their state icons are hidden.
				editMode = false;
				header.setRightText("编辑");
				// 保存修改的信息
				saveFunctions();
			} else {
				editMode = true;
				header.setRightText("完成");
			}
			refreshAdapters();
			break;
		default:
			break;
		}
		return true;
	}
	
	@Override
	protected void changeLookFace(LookFace look) {
		super.changeLookFace(look);
		header.changeLookFace(look);
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig aTitleConfig) {
		aTitleConfig.style = 16424;
		aTitleConfig.listener = this;
		aTitleConfig.title = "更多";
		aTitleConfig.rightText = "编辑";
	}

	@Override
	public void getTitle(DzhHeader header) {
		// Replaces the header found in findViews with the one passed in.
		this.header = header;
	}
	
	@Override
	protected void init(Bundle state) {
		super.init(state);
		// The layout must be set before findViews, and findViews must run before setupViews, which
		// uses those views.
		setContentView(R.layout.trademain_iconfunction_edit_layout);
		findViews();
		setupViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Back goes through the same exit path as the header's back button instead of closing
			// the screen directly.
			confirmExit();
			return false;
		}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void confirmExit() {
		// 如果有修改，则提醒是否保存
		if (editMode && isFunctionsChanged()) {

			ConfirmDialog dialog = new ConfirmDialog();
			dialog.setTitle(getResources().getString(R.string.tishixinxi));
			dialog.setContentText("已添加功能有变动，是否保存设置？");
			dialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
				@Override
				public void onListener() {
					// Confirm saves first, so changed can become true here before the result is
					// set.
					saveFunctions();
					if (changed) {
						setResult(17);
					}
					finish();
				}
			});

			dialog.setCancelButton(getResources().getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
				@Override
				public void onListener() {
					// Cancel drops the current edits but still reports a save made earlier in the
					// session.
					if (changed) {
						setResult(17);
					}
					finish();
				}
			});
			// The dialog cannot be dismissed without a choice, so one of the two buttons always
			// finishes the activity.
			dialog.setCancelable(false);
			dialog.showIn(this);
		} else {
			if (changed) {
				setResult(17);
			}
			finish();
		}
	}
}
