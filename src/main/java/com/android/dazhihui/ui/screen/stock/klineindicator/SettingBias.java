/*
 * Edits the three integer parameters stored through AppConfig's bias getters and setters, each
 * shown as a text field paired with a seek bar and kept in step. init attaches the listeners and
 * then calls loadValues, which fills the shared values array and pushes it into both widgets.
 * Typing runs through BiasRangeWatcher, which clamps to 1..300, updates the array and the matching
 * bar, and saves at once. Dragging writes the array and the field, and the array is saved when the
 * drag ends. The reset button restores the stored defaults and reloads them.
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

public class SettingBias extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private View headerView;
	private View leftMenuButton;
	private View resetButton;
	
	private SeekBar seekBar1;
	private SeekBar seekBar2;
	private SeekBar seekBar3;
	private EditText value1Edit;
	private EditText value2Edit;
	private EditText value3Edit;
	AppConfig settings = null;
	/**
	 * Holds the three parameters in field order; null until loadValues reads it, then shared by
	 * the watchers and the seek bar handler, which index it directly.
	 */
	int[] values = null;
	
	/**
	 * One instance per field; valueIndex 1 to 3 picks the array slot and seek bar, and any other
	 * index only saves the array unchanged.
	 */
	class BiasRangeWatcher implements TextWatcher {

		private EditText editText;
		private int minValue = 0;
		private int maxValue = 0;
		private int valueIndex = 0;
		private int currentValue;

		public BiasRangeWatcher(EditText editText, int minValue, int maxValue, int valueIndex){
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
				// Empty or non-numeric text throws here and the catch swallows it, so nothing is
				// stored until the text parses.
				currentValue = Integer.valueOf(s.toString());
				// A value under the minimum is stored as the minimum while the field keeps the
				// typed text, e.g. 0 is saved as 1.
				if (minValue > currentValue) {
					currentValue = minValue;
				}
				if (maxValue < currentValue) {
					currentValue = maxValue;
					// Rewriting the text fires this watcher again with "300", which is in range
					// and is not rewritten a second time; typing 450 ends with 300 in the field
					// and the array.
					editText.setText("" + maxValue);
				}
				editText.setSelection(editText.getText().length());
				
				if (valueIndex == 1) {
					values[0] = currentValue;
					// Bar progress is the value minus one, so value 1 is progress 0 and 20 is
					// progress 19; each field's minimum matches its bar's offset.
					seekBar1.setProgress(values[0] - 1);
				} else if (valueIndex == 2) {
					values[1] = currentValue;
					seekBar2.setProgress(values[1] - 1);
				} else if (valueIndex == 3) {
					values[2] = currentValue;
					seekBar3.setProgress(values[2] - 1);
				}
				// Typed values are saved on every accepted change, not only when editing ends.
				settings.setBiasParams(values);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Only a three-element array is shown; otherwise the widgets keep their current state while
	 * values still holds what was read.
	 */
	private void loadValues() {
		settings = AppConfig.getInstance();
		if (settings == null)
			return;
		values = settings.getBiasParams();
		if ((values != null) && (values.length == 3)) {
			value1Edit.setText("" + values[0]);
			value2Edit.setText("" + values[1]);
			value3Edit.setText("" + values[2]);
			seekBar1.setProgress(values[0] - 1);
			seekBar2.setProgress(values[1] - 1);
			seekBar3.setProgress(values[2] - 1);
			
		}
	}

	private void resetToDefaults() {
		settings = AppConfig.getInstance();
		if (settings == null)
			return;
		// Reloading after the reset refreshes values and both widgets from the restored settings.
		settings.resetBiasParams();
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
				// headerView stays null until init runs, so a theme change before then leaves the
				// header alone.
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
		setContentView(R.layout.setting_bias_activity);
		headerView = findViewById(R.id.header);
		leftMenuButton = findViewById(R.id.head_menu_left);
		resetButton = findViewById(R.id.reset);
		leftMenuButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
		seekBar3 = (SeekBar) findViewById(R.id.seekBar3);
		value1Edit = (EditText) this.findViewById(R.id.value1);
		value2Edit = (EditText) this.findViewById(R.id.value2);
		value3Edit = (EditText) this.findViewById(R.id.value3);
		value1Edit.addTextChangedListener(new BiasRangeWatcher(value1Edit, 1, 300, 1));
		value2Edit.addTextChangedListener(new BiasRangeWatcher(value2Edit, 1, 300, 2));
		value3Edit.addTextChangedListener(new BiasRangeWatcher(value3Edit, 1, 300, 3));
		seekBar1.setOnSeekBarChangeListener(this);
		seekBar2.setOnSeekBarChangeListener(this);
		seekBar3.setOnSeekBarChangeListener(this);
		
		// Runs after the listeners are attached, so the setText calls in loadValues pass through
		// the watchers and store the loaded values again.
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
		// This also runs for progress set in code, so a bar moved by the watcher rewrites its
		// field with the value and puts the cursor at the end; the value is progress plus one.
		int id = seekBar.getId();
		if (id == R.id.seekBar1) {
			values[0] = progress + 1;
			value1Edit.setText("" + values[0]);
			value1Edit.setSelection(value1Edit.getText().length());
		} else if (id == R.id.seekBar2) {
			values[1] = progress + 1;
			value2Edit.setText("" + values[1]);
			value2Edit.setSelection(value2Edit.getText().length());
		} else if (id == R.id.seekBar3) {
			values[2] = progress + 1;
			value3Edit.setText("" + values[2]);
			value3Edit.setSelection(value3Edit.getText().length());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Dragged values reach settings only here, once the touch is released.
		settings = AppConfig.getInstance();
		if (settings == null)
			return;
		settings.setBiasParams(values);
	}
}
