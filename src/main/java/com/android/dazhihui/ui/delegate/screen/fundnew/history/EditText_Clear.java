/*
 * An EditText that always shows a search icon on its left and shows a clear icon on its right only
 * while it has focus and holds text. A finger lift inside the clear icon's horizontal band empties
 * the text, and the resulting text change hides the icon again through onTextChanged.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.history;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.android.dazhihui.R;

public class EditText_Clear extends EditText {

	/**
	 * Loaded once and reused; its bounds are set to its intrinsic size each time it is placed in
	 * the right slot, and the touch hit test reads that width.
	 */
	private Drawable clearDrawable;
	private Drawable searchDrawable;

	public EditText_Clear(Context context) {
		super(context);
		initDrawables();

	}

	public EditText_Clear(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawables();
	}

	public EditText_Clear(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDrawables();
	}

	/**
	 * Runs from every constructor, so each instance starts with the search icon on the left and no
	 * clear icon.
	 */
	private void initDrawables() {

		clearDrawable = getResources().getDrawable(
				R.drawable.history_clear);

		searchDrawable = getResources().getDrawable(R.drawable.search);
		// Only the left slot is filled here, so the clear icon stays hidden until the box has both
		// focus and text.
		setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, null,
				null);
	}

	/**
	 * 设置清除图标的显示与隐藏，调用setCompoundDrawablesWithIntrinsicBounds为EditText绘制上去
	 *
	 * @param visible
	 */
	private void setClearIconVisible(boolean visible) {
		// The search icon is passed again each time because this call replaces all four compound
		// drawable slots at once.
		setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, visible ? clearDrawable : null,
				null);
	}

	/**
	 * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
	 * 当我们按下的位置 在EditText的宽度 - 图标到控件右边的间距 - 图标的宽度 和 EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，竖直方向就没有考虑
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tap is decided when the finger lifts, and the event still goes on to super so cursor
		// and focus handling keep working. Example: width 400, right padding 20 and icon width 40
		// give a hit band of x from 340 to 380.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Only the horizontal band between the right padding and the clear icon's width counts
			// as a tap on the icon, and only while the clear icon is currently shown on the
			// right.
			if (getCompoundDrawables()[2] != null
					&& (event.getX() <= (getWidth() - getPaddingRight()))
					&& (event.getX() >= (getWidth() - getPaddingRight() - clearDrawable
							.getBounds().width()))) {
				// Emptying the text fires onTextChanged with length 0, which hides the clear icon.
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// 有焦点且有内容时才显示清除图标
		setClearIconVisible(focused && length() > 0 ? true : false);
	}

	/**
	 * 输入框变化的时候回调的方法
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore,
			int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Uses the new text's length, so deleting the last character hides the icon even while the
		// box keeps focus.
		setClearIconVisible(hasFocus() && text.length() > 0);
	}
}
