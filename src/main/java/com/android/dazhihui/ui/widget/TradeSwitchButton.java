/*
 * A two-sided horizontal toggle inflated from a layout with a left and a right TextView. A tap on
 * either text goes through switchTo, which stores switchSide, marks that text selected and
 * notifies the OnSwitchListener. setSelectButton makes the same visual change from code but does
 * not notify. Choosing the right side also clears the shared static TradeUtils.quickTradeSelected
 * flag. Construction selects the left side before any listener can be registered, so that first
 * selection is never reported.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;

/**
 *         交易登录的左右切换button，有两种状态，通过setSelectButton()方法设置当前要切换到的状态，
 *         选中右边时会把TradeUtils.quickTradeSelected置为false。
 *         在外部调用即要实现OnSwitchListener 接口来监听切换事件，而不是直接使用setOnClickListener()
 */
public class TradeSwitchButton extends LinearLayout {

	private TextView leftText;
	private TextView rightText;
	/**
	 * Selected side: 0 is left and 1 is right. setSelectButton stores any int it is given, so
	 * another value is kept here while both texts keep their previous selected states.
	 */
	private int switchSide;

	public TradeSwitchButton(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 获取当前选中的side的值，0表示选中了左边的button，1表示选中了右边的button
	 */
	public int getSwitchSide() {
		return switchSide;
	}

	public void setButtonSwitchListener(OnSwitchListener switchListener) {
		this.switchListener = switchListener;
	}

	/**
	 * 设置选中side，side=0表示设置显示button_left为选中状态，side=1表示设置显示button_right为选中状态
	 * 
	 * @param side
	 */
	public void setSelectButton(int side) {
		// Unlike switchTo, this never calls the listener, so changes made from code are silent.
		this.switchSide = side;
		switch (side) {
		case 0:
			TradeSwitchButton.this.leftText.setSelected(true);
			TradeSwitchButton.this.rightText.setSelected(false);
			break;
		case 1:
			// Choosing the right side clears the shared static flag as a side effect. Choosing the
			// left side does not set it back.
			TradeUtils.quickTradeSelected = false;
			TradeSwitchButton.this.leftText.setSelected(false);
			TradeSwitchButton.this.rightText.setSelected(true);
			break;
		}
	}

	/**
	 * 当前设置为显示左右2个button，即2种选择状态
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.trade_login_switch_button, this);
		this.setOrientation(HORIZONTAL);
		leftText = (TextView) findViewById(R.id.left_text);
		leftText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				switchTo(0);
			}
		});
		rightText = (TextView) findViewById(R.id.right_text);
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				switchTo(1);
			}
		});
		// This runs inside the constructor while switchListener is still null, so the default left
		// selection fires no callback.
		switchTo(0);// 默认选中左边
	}

	public TradeSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 设置选中side，side=0表示设置显示button_left为选中状态， side=1表示设置显示button_right为选中状态，并通知监听器
	 * 
	 * @param side
	 */
	private void switchTo(int side) {
		this.switchSide = side;
		switch (side) {
		case 0:
			TradeSwitchButton.this.leftText.setSelected(true);
			TradeSwitchButton.this.rightText.setSelected(false);
			break;
		case 1:
			TradeUtils.quickTradeSelected = false;
			TradeSwitchButton.this.leftText.setSelected(false);
			TradeSwitchButton.this.rightText.setSelected(true);
			break;
		}
		// The listener is notified on every tap, even when the tapped side was already selected.
		if (switchListener != null) {
			switchListener.onSideChanged(side);
		}
	}

	/**
	 * Public, so callers can assign it directly as well as through setButtonSwitchListener.
	 */
	public OnSwitchListener switchListener;

	/**
	 * 交易按钮左右切换事件
	 */
	public interface OnSwitchListener {
		/**
		 * 交易按钮左右切换事件
		 * 
		 * @param side
		 *            选中按钮的Side,0 左边 1 右边
		 */
		public void onSideChanged(int side);
	}

}
