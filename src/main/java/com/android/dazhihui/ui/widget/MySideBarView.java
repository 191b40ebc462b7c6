/*
 * Builds a side menu of radio items from a list of strings, keeps only one item checked, and
 * colours the items for the dark or light theme. setData clears the group. Then, only when mode is
 * 1 and the list is not empty, it creates one button per string, using the list index as the
 * button's id. Each check change comes back to onCheckedChanged, which unchecks the other items,
 * scrolls the checked one into view, tells the item listener and reapplies the theme. A close
 * button forwards its clicks to the close listener.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;

import java.util.List;

/**
 * 侧边栏菜单
 * 
 */
public class MySideBarView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public interface CloseListener {
		public void onClose();
	}

	public interface ItemCheckedListener {
		public void onItemChecked(CompoundButton buttonView, int postion, boolean isChecked);
	}

	private ImageView closeButton;
	private RadioGroup radioGroup;
	private View contentView;
	private ScrollView scrollView;

	/**
	 * Only mode 1 makes populateItems build items; any other value leaves the group empty after
	 * setData.
	 */
	private int mode = 1;

	private List<String> itemTexts;

	private ItemCheckedListener checkedListener;

	private CloseListener closeListener;

	/**
	 * Holds the theme last applied, which refreshTheme compares against to skip needless
	 * restyling.
	 */
	private LookFace theme;

	public MySideBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		theme = AppConfig.getInstance().getLookFace();
		this.setOrientation(LinearLayout.VERTICAL);
		// 加载布局
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.my_side_bar_layout, this, false);

		radioGroup = (RadioGroup) contentView.findViewById(R.id.radioGroup);
		scrollView = (ScrollView) contentView.findViewById(R.id.scrollview);
		closeButton = (ImageView) contentView.findViewById(R.id.close_btn);
		// 设置关闭按钮
		closeButton.setOnClickListener(this);

		// The content view is inflated without attaching, then added here with a fixed width of
		// dip70 and the parent's full height.
		int dip70 = getResources().getDimensionPixelSize(R.dimen.dip70);
		// 添加内容视图
		this.addView(contentView, dip70, LinearLayout.LayoutParams.MATCH_PARENT);

	}

	private void applyTheme() {
		// Children are cast to MyRadioButton, matching what createItemButton adds. The checked
		// item gets the highlight text colour and the rest get a muted one.
		if (theme == LookFace.BLACK) {
			contentView.setBackgroundColor(0xff222931);
			radioGroup.setBackgroundResource(R.drawable.my_side_bar_view_bg_black);

			for (int i = 0, len = radioGroup.getChildCount(); i < len; i++) {
				radioGroup.getChildAt(i).setBackgroundResource(R.drawable.my_side_bar_menu_item_black);

				if (((CompoundButton) radioGroup.getChildAt(i)).isChecked()) {
					((MyRadioButton) radioGroup.getChildAt(i)).setTextColor(0xFF1FB3FE);
				} else {
					((MyRadioButton) radioGroup.getChildAt(i)).setTextColor(0xFFB4B4B4);
				}
			}
			closeButton.setImageResource(R.drawable.hs_close_black);
		} else {
			contentView.setBackgroundColor(0xfff0f0f0);
			radioGroup.setBackgroundResource(R.drawable.my_side_bar_view_bg_white);

			for (int i = 0, len = radioGroup.getChildCount(); i < len; i++) {
				radioGroup.getChildAt(i).setBackgroundResource(R.drawable.my_side_bar_menu_item_white);

				if (((CompoundButton) radioGroup.getChildAt(i)).isChecked()) {
					((MyRadioButton) radioGroup.getChildAt(i)).setTextColor(0xFF3167E0);
				} else {
					((MyRadioButton) radioGroup.getChildAt(i)).setTextColor(0xFF2C2C2C);
				}
			}
			closeButton.setImageResource(R.drawable.hs_close_white);
		}
	}

	public void setData(Context context, int mode, List<String> itemTexts) {
		this.mode = mode;
		this.itemTexts = itemTexts;
		// Clearing first means repeated calls replace the items instead of adding to them.
		radioGroup.removeAllViews();

		populateItems(this.mode);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Unchecking another item that was checked fires this handler again with isChecked
			// false, so the item listener also hears about that item being turned off.
			for (int i = 0, len = radioGroup.getChildCount(); i < len; i++) {
				if (buttonView.getId() != radioGroup.getChildAt(i).getId()) {
					((CompoundButton) radioGroup.getChildAt(i)).setChecked(false);
				}
			}

			// Example: an item whose top is 900 on a screen 1800 high scrolls to 900 - 600 = 300,
			// which leaves it a third of a screen below the visible top.
			scrollView.smoothScrollTo(0, buttonView.getTop() - AppConfig.getInstance().getScreenHeight() / 3);
		}

		if (checkedListener != null) {
			// The position is found by identity and is -1 if the button is not in the group.
			int postion = indexOfItem(buttonView);
			checkedListener.onItemChecked(buttonView, postion, isChecked);
		}

		applyTheme();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.close_btn) {
			if (closeListener != null) {
				Functions.reportUserAction("", 20354);
				closeListener.onClose();
			}
		}

	}

	public void setOnCheckedChangeListener(ItemCheckedListener listener) {
		this.checkedListener = listener;
	}

	public void setOnCheckedCloseBtnListener(CloseListener closeListener) {
		this.closeListener = closeListener;
	}

	public MySideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void populateItems(int mode) {
		if (mode == 1 && itemTexts != null && itemTexts.size() > 0) {
			for (int i = 0, len = itemTexts.size(); i < len; i++) {
				radioGroup.addView(createItemButton(itemTexts.get(i), i));
			}
			applyTheme();
			radioGroup.setVisibility(VISIBLE);
		}
	}

	public MySideBarView(Context context) {
		this(context, null);
	}

	private RadioButton createItemButton(String itemText, int index) {
		MyRadioButton button = new MyRadioButton(getContext());

		// The list index doubles as the view id, so ids and positions match; checkItem relies on
		// this when it compares with the group's checked id.
		button.setId(index);
		button.setGravity(Gravity.CENTER);
		button.setText(itemText);
		button.setPadding(5, 0, 5, 0);
		button.setButtonDrawable(android.R.color.transparent);
		// 设置字体大小为15sp
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// 添加item视图布局
		int dip50 = getResources().getDimensionPixelSize(R.dimen.dip50);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip50);
		button.setLayoutParams(params);
		button.setOnCheckedChangeListener(this);

		return button;
	}

	public void checkItem(int index, int defaultIndex) {

		// An out-of-range index gives null and is ignored.
		View rb = radioGroup.getChildAt(index);

		if (null != rb) {
			int newId = rb.getId();
			int oldId = radioGroup.getCheckedRadioButtonId();
			// When defaultIndex is not -1 and the item is already checked, the check is cleared
			// first. That makes setChecked(true) a real change, so the listeners fire again.
			// Without it, checking an already checked button would do nothing.
			if (defaultIndex != -1) {
				if (newId == oldId) {
					radioGroup.clearCheck();// 消除已经被选中的RadioButton
				}
			}

			((RadioButton) radioGroup.getChildAt(index)).setChecked(true);
		}
	}

	private int indexOfItem(View buttonView) {
		for (int i = 0, len = radioGroup.getChildCount(); i < len; i++) {
			if (radioGroup.getChildAt(i) == buttonView) {
				return i;
			}
		}
		return -1;
	}

	public void refreshTheme() {
		// Restyles only when the app's current theme differs from the one last applied.
		if (theme != AppConfig.getInstance().getLookFace()) {
			theme = AppConfig.getInstance().getLookFace();
			applyTheme();
		}
	}
}
