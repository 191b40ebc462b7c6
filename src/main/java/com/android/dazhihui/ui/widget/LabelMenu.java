/*
 * Builds a horizontal bar of two equal-weight text tabs in code, tracks which one is selected and
 * notifies an optional listener on each click. The constructor creates both TextViews, gives them
 * one shared click handler and paints the first selection. The handler and refreshTabs share
 * selectedIndex, and applyLookFace recolours the tab text for the two themes.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * Two-tab bar whose tabs share equal width. It starts with tab 1 selected, and a click on a
 * tab selects that tab.
 */
public class LabelMenu extends LinearLayout {
	
	private OnChangeListener listener;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Any view other than tabViews[0] counts as tab 1; only the two tabs carry this
			// handler.
			if (view == tabViews[0]) {
				selectedIndex = 0;
			} else {
				selectedIndex = 1;
			}
			// Backgrounds are redrawn before the listener runs, so the new selection is already
			// visible when it is notified. Clicking the tab that is already selected notifies
			// again.
			refreshTabs();
			if (listener != null) {
				listener.onSelected(selectedIndex);
			}
		}
	};

	public interface OnChangeListener {
		public void onSelected(int index);
	}

	private int selectedIndex = 1;
	private TextView[] tabViews = new TextView[2];

	public LabelMenu(Context context) {
		this(context, null);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	public LabelMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LabelMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		tabViews[0] = new TextView(getContext());
		tabViews[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tabViews[0].setGravity(Gravity.CENTER);
		tabViews[0].setTextColor(Color.WHITE);
		tabViews[0].setText(R.string.mineStock);
		tabViews[1] = new TextView(getContext());
		tabViews[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tabViews[1].setGravity(Gravity.CENTER);
		tabViews[1].setTextColor(Color.WHITE);
		tabViews[1].setText(R.string.zxll);
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setClickable(true);
			tabViews[i].setOnClickListener(clickListener);
		}
		// One LayoutParams with weight 1 is shared by both tabs, so they split the width equally.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		addView(tabViews[0], lp);
		addView(tabViews[1], lp);
		refreshTabs();
	}

	/**
	 * Gives the tab at selectedIndex the search_selectd background and makes the other
	 * transparent; call it after selectedIndex changes.
	 */
	public void refreshTabs() {
		for (int i = 0; i < tabViews.length; i++) {
			if (i == selectedIndex) {
				tabViews[i].setBackgroundResource(R.drawable.search_selectd);
			} else {
				tabViews[i].setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		}
	}

	public void applyLookFace(LookFace look) {
		if (look == null) {
			return;
		}
		int textColor = 0;
		switch (look) {
		case BLACK:
			textColor = Color.WHITE;
			break;
		case WHITE:
			textColor = 0xff222222;
			break;
		// Any other theme leaves the current text colours unchanged.
		default:
			return;
		}
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setTextColor(textColor);
		}
	}
}
