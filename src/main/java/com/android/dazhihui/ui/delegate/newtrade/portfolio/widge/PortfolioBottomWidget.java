/*
 * Lays out four bottom menu buttons from a layout resource and keeps one of them marked selected,
 * reporting taps to an optional listener. Construction inflates the layout, collects the buttons
 * into an array, makes this view their click handler and then simulates a tap on the first one, so
 * button 0 starts selected. Each tap goes through onClick, which maps the button id to an index,
 * moves the selected state with select and then notifies the listener.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.android.dazhihui.R;

/**
 * 使用线性布局摆放4个按钮
 */
public class PortfolioBottomWidget extends LinearLayout implements
		OnClickListener {

	/** 当前下标 */
	private int currentIndex;

	/** menu按钮 */
	private View[] menuButtons;

    /**
     * Optional, so onClick checks it for null. It cannot be set yet during the constructor's
     * simulated tap, so that first selection is never reported.
     */
    private OnMenuChangeListener listener;

	public PortfolioBottomWidget(Context context) {
		super(context);
		initLayout(context);
	}

	public PortfolioBottomWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	/**
	 * 初始化布局，并且设置默认状态
	 * 
	 * @param context
	 */
	private void initLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.porfolio_main_bottom_layout, this);
		// Order matters: the buttons must be looked up before listeners are attached, and both
		// must happen before the simulated click below.
		findMenuButtons();
		setClickListeners();

		// 默认选中第一个
		menuButtons[0].performClick();
	}

	public void findMenuButtons() {
		// Fixed size of four; indices 0 to 3 are the ones select and onClick use.
		menuButtons = new View[4];
		menuButtons[0] = findViewById(R.id.bottom_menu_button_1);
		menuButtons[1] = findViewById(R.id.bottom_menu_button_2);
		menuButtons[2] = findViewById(R.id.bottom_menu_button_3);
		menuButtons[3] = findViewById(R.id.bottom_menu_button_4);
	}

	public void setClickListeners() {
		menuButtons[0].setOnClickListener(this);
		menuButtons[1].setOnClickListener(this);
		menuButtons[2].setOnClickListener(this);
		menuButtons[3].setOnClickListener(this);

	}

	/**
	 * 获取当前选中的下标
	 * 
	 * @return currentIndex
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * 根据传入的index选中
	 * 
	 * @param index
	 */
	public void select(int index) {
		// -1 and Integer.MAX_VALUE mean nothing is selected, so there is no button to clear.
		// currentIndex starts at 0, so the first select(0) clears button 0 and then sets it again.
		if (currentIndex != -1 && currentIndex != Integer.MAX_VALUE) {
			menuButtons[currentIndex].setSelected(false);
		}
		// Passing Integer.MAX_VALUE clears the selection without selecting another button; any
		// other index must be 0 to 3.
		if (index != Integer.MAX_VALUE) {
			menuButtons[index].setSelected(true);
		}
		currentIndex = index;

	}

	public interface OnMenuChangeListener{
	    public void onMenuSelected(int index);
    }

    public void setBottomMenuButtonChangeedListener(OnMenuChangeListener listener){
	    this.listener = listener;
    }

	@Override
	public void onClick(View v) {
		// The selected state is updated before the listener is called, so getCurrentIndex already
		// returns the new index inside the callback.
		if (v.getId() == R.id.bottom_menu_button_1) {
			select(0);
			if (listener != null){
				listener.onMenuSelected(0);
			}
		} else if (v.getId() == R.id.bottom_menu_button_2) {
			select(1);
            if (listener != null){
                listener.onMenuSelected(1);
            }
		} else if (v.getId() == R.id.bottom_menu_button_3) {
			select(2);
            if (listener != null){
                listener.onMenuSelected(2);
            }
		} else if (v.getId() == R.id.bottom_menu_button_4) {
			select(3);
            if (listener != null){
                listener.onMenuSelected(3);
            }
		} 
	}

}
