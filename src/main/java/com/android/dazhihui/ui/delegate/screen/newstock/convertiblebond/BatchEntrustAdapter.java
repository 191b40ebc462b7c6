/*
 * Binds a list of StockBatchEntrust items to editable rows, each with a checkbox, name, code,
 * price, limits and a quantity field. Recycled rows keep one ViewHolder, one CheckChangeListener
 * and one NumTextWatcher as view tags, and getView rebinds the last two to the current position
 * before it sets any value. Typing and the clear, minus and plus buttons all write the row's
 * number back into its entrust. Checking a row updates the entrust and reports through
 * SelectAllListener whether every row is checked. setQuantities must be called before the first
 * getView, because getView reads the array's length.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.StockBatchEntrust;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.DrawUtils;

import java.util.ArrayList;

public class BatchEntrustAdapter extends BaseAdapter{
	/**
	 * Optional per-row quantity labels, indexed by list position.
	 */
	private String []quantities;
	/**
	 * Position of the row whose number field last saw a touch-up, or -1 for none; getView uses it
	 * to restore focus and cursor after a redraw.
	 */
	private int selectedPosition = -1;
	/**
	 * X coordinate of that touch, relative to the EditText, used by placeCursor.
	 */
	private float touchX = -1;
	private ArrayList<StockBatchEntrust> entrusts = null;
	private Context context = null;
	private SelectAllListener selectAllListener = null;

	public BatchEntrustAdapter(ArrayList<StockBatchEntrust> entrusts,
			Context context) {
		super();
		this.entrusts = entrusts;
		this.context = context;
	}

	/**
	 * Reports true only when no entrust is unchecked, so an empty list also reports true; the
	 * listener is called on every check change, even if the result did not change.
	 */
	private void updateSelectAll(){
		boolean flag = true;
		for(StockBatchEntrust entrust : entrusts){
			if(entrust.ischecked() != true){
				flag = false;
			}
		}
		if(selectAllListener != null){
			if(flag){
				selectAllListener.onAllCheckedChanged(true);
			}else{
				selectAllListener.onAllCheckedChanged(false);
			}	
		}
	}

	@Override
	public int getCount() {
		return entrusts.size();
	}

	@Override
	public Object getItem(int position) {
		return entrusts.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder viewHolder = null;
		CheckChangeListener listener = null;
		NumTextWatcher watcher = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.trade_con_onekey_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
			
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
			viewHolder.codeText = (TextView) convertView.findViewById(R.id.code);
			viewHolder.priceText = (TextView) convertView.findViewById(R.id.price);
			viewHolder.upperLimitText = (TextView) convertView.findViewById(R.id.upperLimit);
			viewHolder.lowerLimitText = (TextView) convertView.findViewById(R.id.lowerLimit);
			
			viewHolder.avaNumText = (TextView) convertView.findViewById(R.id.ava_num);
			viewHolder.quantityText = (TextView) convertView.findViewById(R.id.quantity);
			viewHolder.numEdit = (EditText) convertView.findViewById(R.id.et_num);
			viewHolder.reduceButton = (Button) convertView.findViewById(R.id.reduce);
			viewHolder.plusButton = (Button) convertView.findViewById(R.id.plus);
			viewHolder.clearButton = (ImageView) convertView.findViewById(R.id.clear);
			viewHolder.boundLayout = (LinearLayout)convertView.findViewById(R.id.ll_bound);
			
			// Creating the listener and watcher once per row view and storing them under the
			// views' ids as tag keys means a recycled view never gets a second TextWatcher added.
			listener = new CheckChangeListener();
			viewHolder.checkBox.setOnCheckedChangeListener(listener);
			
			watcher = new NumTextWatcher();
			viewHolder.numEdit.addTextChangedListener(watcher);
			
			convertView.setTag(viewHolder);
			convertView.setTag(viewHolder.checkBox.getId(), listener);
			convertView.setTag(viewHolder.numEdit.getId(), watcher);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			listener = (CheckChangeListener) convertView.getTag(viewHolder.checkBox.getId());
			watcher = (NumTextWatcher) convertView.getTag(viewHolder.numEdit.getId());
		}
		viewHolder.nameText.setText(entrusts.get(position).getName());
		viewHolder.codeText.setText(entrusts.get(position).getCode());
		viewHolder.priceText.setText(entrusts.get(position).getPrice());
		viewHolder.avaNumText.setText(entrusts.get(position).getAvanum());
		viewHolder.upperLimitText.setText(entrusts.get(position).getUpperLimit());
		viewHolder.lowerLimitText.setText(entrusts.get(position).getLowerLimit());
		
		if(TextUtils.isEmpty(entrusts.get(position).getUpperLimit()) || TextUtils.isEmpty(entrusts.get(position).getLowerLimit())){
			viewHolder.boundLayout.setVisibility(View.GONE);
		}else{
			viewHolder.boundLayout.setVisibility(View.VISIBLE);
		}
		
		// Quantity text is set only when the array matches the list size; otherwise the field is
		// left as it is.
		if(quantities.length == entrusts.size()){
			viewHolder.quantityText.setText(quantities[position]);
		}
		// The watcher must point at this position before setText below, because setText fires
		// afterTextChanged, which writes into entrusts.get(position); with a stale position, the
		// previous row's entrust would be overwritten.
		watcher.setPosition(position);
		watcher.setClearButton(viewHolder.clearButton);
		watcher.setNumEdit(viewHolder.numEdit);
		// Returns false so the EditText still handles the touch itself and takes focus and the
		// cursor.
		viewHolder.numEdit.setOnTouchListener(new OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					selectedPosition = position;
					touchX = event.getX();
				}
				return false;
			}
		});
		final ViewHolder finalHolder = viewHolder;
		// Focus is settled before setText, so the watcher's clear-button check sees the right
		// focus state.
		viewHolder.numEdit.clearFocus();
		if(selectedPosition!=-1&&selectedPosition==position){
			viewHolder.numEdit.requestFocus();
		}
		viewHolder.numEdit.setText(entrusts.get(position).getNum());
		if(selectedPosition!=-1&&selectedPosition==position){
			// Runs after setText, since setting the text resets the selection.
			placeCursor(touchX, viewHolder.numEdit);
		}
		if(viewHolder.numEdit.hasFocus() && viewHolder.numEdit.getText().length() > 0){
			viewHolder.clearButton.setVisibility(View.VISIBLE);
		}else{
			viewHolder.clearButton.setVisibility(View.INVISIBLE);
		}
		viewHolder.clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finalHolder.numEdit.setText("");
				entrusts.get(position).setNum("");
			}
		});
		// Subtracts 10 and clamps at 0, for example 25 becomes 15 and 5 becomes 0; an empty field
		// is left untouched.
		viewHolder.reduceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(finalHolder.numEdit.getText().length()!=0)
				{
					int temp = DataUtils.parseIntSafe(finalHolder.numEdit.getText().toString());
					temp = temp - 10;
					if(temp <= 0){
						finalHolder.numEdit.setText("0");
						entrusts.get(position).setNum("0");
					}else{
						finalHolder.numEdit.setText("" + temp);
						entrusts.get(position).setNum("" + temp);
					}
					finalHolder.numEdit.setSelection(finalHolder.numEdit.length());
				}
			}
		});
		// An empty field counts as 0, so one tap gives 10, and 25 becomes 35.
		viewHolder.plusButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int temp = 0;
				if(finalHolder.numEdit.getText().length()!=0){
					temp = DataUtils.parseIntSafe(finalHolder.numEdit.getText().toString());
				}
				temp += 10;
				finalHolder.numEdit.setText("" + temp);
				finalHolder.numEdit.setSelection((String.valueOf(temp)).length());
				entrusts.get(position).setNum("" + temp);
			}
		});
		// Rebound before setChecked, because setChecked fires the listener when the state changes,
		// and that callback writes into entrusts.get(position).
		listener.setPosition(position);
		viewHolder.checkBox.setChecked(entrusts.get(position).ischecked());
		
		return convertView;
	}
	
	/**
	 * Clears every flag and redraws; the SelectAllListener is not called from here.
	 */
	public void deselectAll(){
		for(StockBatchEntrust entrust : entrusts){
			entrust.setIschecked(false);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Sets every flag and redraws; the SelectAllListener is not called from here.
	 */
	public void selectAll(){
		for(StockBatchEntrust entrust : entrusts){
			entrust.setIschecked(true);
		}
		notifyDataSetChanged();
	}

	public void setQuantities(String[] quantities) {
		this.quantities = quantities;
	}

	// Moves the cursor to the character nearest the touched x position.
	public void placeCursor(float x, EditText mUserNumEditText) {
		if(mUserNumEditText.getText()!=null&&!mUserNumEditText.getText().toString().equals("")) {
			int mInt = DrawUtils.getTextWidthFloat(mUserNumEditText.getText().toString(), mUserNumEditText.getTextSize());
			int index = (int) ((x - mUserNumEditText.getPaddingLeft())/mInt*mUserNumEditText.getText().toString().length());
			mUserNumEditText.setSelection(Math.max(0, index > mUserNumEditText.getText().toString().length() ? mUserNumEditText.getText().toString().length() : index));
		}

	}

	public void setSelectAllListener(SelectAllListener listener) {
		this.selectAllListener = listener;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}
	
	/**
	 * One instance per row view; position, clearButton and numEdit are reassigned on every getView
	 * so it follows whichever entrust the view shows.
	 */
	class NumTextWatcher implements TextWatcher
	{
		int position;
		ImageView clearButton;
		EditText numEdit;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every change, including programmatic setText, is copied into the entrust's number.
			// The clear button shows only while the field is focused and non-empty.
			entrusts.get(position).setNum(s.toString());
			if(numEdit.hasFocus() && s.length() > 0){
				clearButton.setVisibility(View.VISIBLE);
			}else{
				clearButton.setVisibility(View.INVISIBLE);
			}
		}

		public void setClearButton(ImageView clearButton) {
			this.clearButton = clearButton;
		}

		public void setNumEdit(EditText numEdit) {
			this.numEdit = numEdit;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}	
	}

	public interface SelectAllListener{
		public void onAllCheckedChanged(boolean isAllChecked);
	}

	/**
	 * One instance per row view; position is reassigned on every getView.
	 */
	class CheckChangeListener implements OnCheckedChangeListener
	{
		int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Stores the flag, recomputes the select-all state, then redraws all rows.
			entrusts.get(position).setIschecked(isChecked);
			updateSelectAll();
			notifyDataSetChanged();
		}	
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is inflated.
	 */
	static class ViewHolder {
		CheckBox checkBox;
		TextView nameText;
		TextView codeText;
		TextView priceText;
		TextView upperLimitText;
		TextView lowerLimitText;
		TextView avaNumText;
		TextView quantityText;
		Button reduceButton;
		Button plusButton;
		EditText numEdit;
		ImageView clearButton;
		LinearLayout boundLayout;
	}
}
