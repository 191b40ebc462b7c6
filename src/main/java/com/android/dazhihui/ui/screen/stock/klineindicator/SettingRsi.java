/*
 * Lets the user edit the three RSI periods, each with a slider and a text field, all held in a
 * three-element array read from and saved to AppConfig. Every field accepts 2 to 100, and every
 * slider shows the period minus 2. Dragging a slider writes the field, whose watcher then stores
 * the value and saves it. Typing moves the slider to match. Reset restores AppConfig's defaults
 * and reloads the views.
 */
package com.android.dazhihui.ui.screen.stock.klineindicator;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;

public class SettingRsi extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private View headerView;
	private View leftMenuView;
	private View resetView;
	
	private SeekBar seekBar1;
	private SeekBar seekBar2;
	private SeekBar seekBar3;
	
	private EditText valueEdit1;
	private EditText valueEdit2;
	private EditText valueEdit3;
	
	AppConfig manager = null;
	int[] params = null;
	
	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		if (face != null) {
			switch (face) {
		case BLACK:
			if (headerView != null)
				headerView.setBackgroundColor(getResources().getColor(R.color.theme_black_head_bg_color));
			break;
		case WHITE:
			if (headerView != null)
				headerView.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
			break;
			}
		}
	}
	
	@Override
	public void init(Bundle bundle) {
		setContentView(R.layout.setting_rsi_activity);
		
		headerView = (View) findViewById(R.id.header);
		leftMenuView = (View) findViewById(R.id.head_menu_left);
		resetView = (View) findViewById(R.id.reset);
		leftMenuView.setOnClickListener(this);
		resetView.setOnClickListener(this);
		
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
		seekBar3 = (SeekBar) findViewById(R.id.seekBar3);
		valueEdit1 = (EditText) findViewById(R.id.value1);
		// All three fields share the range 2 to 100. The slider offset of 2 used below must match
		// this minimum.
		valueEdit1.addTextChangedListener(new RsiValueWatcher(valueEdit1, 2, 100, 1));
		valueEdit2 = (EditText) findViewById(R.id.value2);
		valueEdit2.addTextChangedListener(new RsiValueWatcher(valueEdit2, 2, 100, 2));
		valueEdit3 = (EditText) findViewById(R.id.value3);
		valueEdit3.addTextChangedListener(new RsiValueWatcher(valueEdit3, 2, 100, 3));
		seekBar1.setOnSeekBarChangeListener(this);
		seekBar2.setOnSeekBarChangeListener(this);
		seekBar3.setOnSeekBarChangeListener(this);
		
		updateViews();
	}
	
	private void updateViews() {
		manager = AppConfig.getInstance();
		if (manager == null)
			return;
		
		// params is replaced by AppConfig's array on every call. Only an array of exactly three
		// fills the views; anything else leaves them as they were.
		params = manager.getRsiParams();
		
		if (params != null && params.length == 3) {
			valueEdit1.setText(""+params[0]);
			valueEdit2.setText(""+params[1]);
			valueEdit3.setText(""+params[2]);
			// Progress is the period minus 2; for example, 6, 12 and 24 give 4, 10 and 22.
			seekBar1.setProgress(params[0]-2);
			seekBar2.setProgress(params[1]-2);
			seekBar3.setProgress(params[2]-2);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.head_menu_left) {
			finish();
		} else if (id == R.id.reset) {
			resetParams();
		}
	}
	
	private void resetParams() {
		// 重置参数
		manager = AppConfig.getInstance();
		if (manager == null)
			return;
		// The defaults come from AppConfig; updateViews then copies them into the fields and
		// sliders.
		manager.resetRsiParams();
		updateViews();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only a drag writes the field; a move made by the text watcher leaves the typed text as is.
		if (!fromUser)
			return;
		int id = seekBar.getId();
		if (id == R.id.seekBar1) {
			// A drag maps back by adding 2, so progress 10 gives a period of 12.
			params[0] = progress + 2;
			valueEdit1.setText(""+params[0]);
			valueEdit1.setSelection(valueEdit1.getText().length());
		} else if (id == R.id.seekBar2) {
			params[1] = progress + 2;
			valueEdit2.setText(""+params[1]);
			valueEdit2.setSelection(valueEdit2.getText().length());
		} else if (id == R.id.seekBar3) {
			params[2] = progress + 2;
			valueEdit3.setText(""+params[2]);
			valueEdit3.setSelection(valueEdit3.getText().length());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Saves the array once the user releases a slider.
		manager = AppConfig.getInstance();
		if (manager == null)
			return;
		manager.setRsiParams(params);
	}
	
	class RsiValueWatcher implements TextWatcher {
		private int value;
		private int minValue = 0;
		private int maxValue = 0;
		private int seekIndex = 0;
		private EditText editText;

		public RsiValueWatcher(EditText editText, int min, int max, int seekIndex) {
			this.editText = editText;
			minValue = min;
			maxValue = max;
			this.seekIndex = seekIndex;
		}

		public void afterTextChanged(final Editable s) {
			try {
				System.out.println("s = " + s);
				if (editText == null) {
					return;
				}
				// Empty or non-numeric text throws here, and the catch drops it, leaving params
				// and the slider unchanged.
				value = Integer.valueOf(s.toString());
				// Below the minimum, the stored value is raised but the text stays as typed, so 1
				// stores 2. Above the maximum, the text is rewritten: 150 shows 100, and that
				// setText runs this method again with 100.
				if (minValue > value) {
					value = minValue;
				}
				if (maxValue < value) {
					value = maxValue;
					editText.setText("" + value);
				}
				editText.setSelection(editText.getText().length());

				// The slider move made here arrives with fromUser false, so onProgressChanged does
				// not write the field back.
				if (seekIndex == 1) {
					params[0] = value;
					seekBar1.setProgress(params[0]-2);
				} else if (seekIndex == 2) {
					params[1] = value;
					seekBar2.setProgress(params[1]-2);
				} else if (seekIndex == 3) {
					params[2] = value;
					seekBar3.setProgress(params[2]-2);
				}
				manager.setRsiParams(params);
			} catch (Exception e) {
			}
		}

		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}

	}
}
