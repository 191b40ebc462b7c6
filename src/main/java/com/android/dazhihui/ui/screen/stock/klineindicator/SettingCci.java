/*
 * Edits the single integer parameter stored through AppConfig's CCI getters and setters, shown as
 * a text field paired with a seek bar. init attaches the listeners and calls loadValues, which
 * reads the one-element values array and fills both widgets. Typed text goes through
 * CciRangeWatcher, which clamps to 2..100, updates the array and bar, and saves at once. A drag
 * updates the array and field and is saved on release. Reset restores the stored defaults and
 * reloads them.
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

public class SettingCci extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private View headerView;
	private View leftMenuButton;
	private View resetButton;
	
	private SeekBar seekBar1;
	private EditText value1Edit;
	AppConfig settings = null;
	/**
	 * One-element array, null until loadValues runs; the watcher and the seek bar handler both
	 * write slot 0.
	 */
	int[] values = null;

	class CciRangeWatcher implements TextWatcher {

		private EditText editText;
		private int minValue = 0;
		private int maxValue = 0;
		private int valueIndex = 0;
		private int currentValue;

		public CciRangeWatcher(EditText editText, int minValue, int maxValue, int valueIndex){
			this.editText = editText;
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.valueIndex = valueIndex;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				System.out.println("s = " + s);
				if (editText == null) {
					return;
				}
				// Empty or non-numeric text throws and the catch drops it, leaving the array and
				// settings unchanged.
				currentValue = Integer.valueOf(s.toString());
				if (minValue > currentValue) {
					currentValue = minValue;
				}
				// Over 100 rewrites the field to 100, which reruns this watcher once with an
				// in-range value; under 2 is saved as 2 while the typed text stays.
				if (maxValue < currentValue) {
					currentValue = maxValue;
					editText.setText("" + maxValue);
				}
				editText.setSelection(editText.getText().length());
				
				if (valueIndex == 1) {
					values[0] = currentValue;
					// Progress is the value minus two, so 14 is progress 12 and the minimum 2 is
					// progress 0.
					seekBar1.setProgress(values[0] - 2);
				}
				settings.setCciParams(values);
			} catch (Exception e) {
			}
		}
	}
	
	private void loadValues() {
		settings = AppConfig.getInstance();
		if (settings == null)
			return;
		values = settings.getCciParams();
		// Arrays of any other length leave the widgets untouched.
		if ((values != null) && (values.length == 1)) {
			value1Edit.setText("" + values[0]);
			seekBar1.setProgress(values[0] - 2);
		}
	}

	private void resetToDefaults() {
		settings = AppConfig.getInstance();
		if (settings == null)
			return;
		settings.resetCciParams();
		loadValues();
	}
	
	/**
	 * 更换皮肤
	 */
	@Override
	protected void changeLookFace(LookFace lookFace){
		super.changeLookFace(lookFace);
		if(lookFace != null){
			switch (lookFace) {
			case BLACK:
				// headerView is null until init runs, so earlier theme changes skip the header.
				if (headerView != null) {
					headerView.setBackgroundColor(getResources().getColor(R.color.theme_black_head_bg_color));
				}
				break;
			case WHITE:
				if (headerView != null) {
					headerView.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
				}
				break;
			}
		}
	}

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.setting_cci_activity);
		headerView = findViewById(R.id.header);
		leftMenuButton = findViewById(R.id.head_menu_left);
		resetButton = findViewById(R.id.reset);
		leftMenuButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);

		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		value1Edit = (EditText) this.findViewById(R.id.value1);
		value1Edit.addTextChangedListener(new CciRangeWatcher(value1Edit, 2, 100, 1));
		seekBar1.setOnSeekBarChangeListener(this);
		
		// Runs after the watcher is attached, so filling the field saves the loaded value again.
		loadValues();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.head_menu_left) {
			finish();
		} else if (id == R.id.reset) {
			resetToDefaults();
		}
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only a drag writes the field; a move made by the text watcher leaves the typed text as is.
		if (!fromUser)
			return;
		int id = seekBar.getId();
		if (id == R.id.seekBar1) {
			// Adds back the offset the watcher subtracts: progress 12 maps to 14.
			values[0] = progress + 2;
			value1Edit.setText("" + values[0]);
			value1Edit.setSelection(value1Edit.getText().length());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Dragged values are saved only here, when the touch ends.
		settings = AppConfig.getInstance();
		if (settings == null)
			return;
		settings.setCciParams(values);
	}
}
