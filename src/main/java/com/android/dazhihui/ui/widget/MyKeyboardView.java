/*
 * Draws the standard keyboard, then paints an extra background over each key whose first code is
 * 10001. The drawable depends on two things: whether the key is pressed, and its shape. Keys wider
 * than tall get the horizontal variant and all other keys get the vertical one.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.android.dazhihui.R;

import java.util.List;

/**
 * Description 自定义键盘View，为搜索向导键绘制背景.
 */
public class MyKeyboardView extends KeyboardView {
	/**
	 * Kept only to load those drawables from resources in onDraw.
	 */
	private Context context;

	public MyKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MyKeyboardView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		this.context = context;
	}

	public MyKeyboardView(Context context) {
		super(context, null);
		this.context = context;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The superclass draws first, so the extra background is painted on top of the normal key
		// rendering.
		super.onDraw(canvas);
		List<Keyboard.Key> allKey = this.getKeyboard().getKeys();
		for (Keyboard.Key key : allKey) {
			if (key.codes[0] == 10001) {
				if (key.pressed) {
					Drawable drawable;
					// Example: a key 120 wide and 60 tall gets the horizontal drawable, while a 60
					// by 60 key gets the vertical one because the test is strict.
					if (key.width > key.height) {
						drawable = context.getResources().getDrawable(R.drawable.key_search_wizard_pressed_h);
					} else {
						drawable = context.getResources().getDrawable(R.drawable.key_search_wizard_pressed_v);
					}
					// Both edges move down by the key's gap, and the drawable keeps the key's full
					// width and height.
					drawable.setBounds(key.x, key.y + key.gap, key.x + key.width, key.y + key.height + key.gap);
					drawable.draw(canvas);
				} else {
					Drawable drawable;
					if (key.width > key.height) {
						drawable = context.getResources().getDrawable(R.drawable.key_search_wizard_normal_h);
					} else {
						drawable = context.getResources().getDrawable(R.drawable.key_search_wizard_normal_v);
					}
					drawable.setBounds(key.x, key.y + key.gap, key.x + key.width, key.y + key.height + key.gap);
					drawable.draw(canvas);
				}
			}
		}
	}

}
