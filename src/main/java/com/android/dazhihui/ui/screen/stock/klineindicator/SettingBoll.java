/*
 * Edits the two integer parameters stored through AppConfig's Boll getters and setters, each shown
 * as a text field paired with a seek bar. init attaches the listeners and then calls loadValues,
 * which reads the shared values array and copies it into both widgets. Typing goes through
 * BollRangeWatcher, which clamps the first value to 5..300 and the second to 1..10, updates the
 * array and bar, and saves at once. A drag writes the array and the field and is saved on release.
 * Reset restores the stored defaults and reloads them.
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

public class SettingBoll extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private View headerView;
	private View leftMenuButton;
	private View resetButton;
	
	private SeekBar seekBar1;
	private SeekBar seekBar2;
	private EditText value1Edit;
	private EditText value2Edit;
	AppConfig settings = null;
	/**
	 * Holds the two parameters; null until loadValues runs, then shared by the watchers and the
	 * seek bar handler.
	 */
	int[] values = null;

	/**
	 * valueIndex 1 or 2 picks the array slot and bar; any other index only saves the array
	 * unchanged.
	 */
	class BollRangeWatcher implements TextWatcher {

		private EditText editText;
		private int minValue = 0;
		private int maxValue = 0;
		private int valueIndex = 0;
		private int currentValue;

		public BollRangeWatcher(EditText editText, int minValue, int maxValue, int valueIndex){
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
				// Empty or non-numeric text throws here and the catch drops it, so nothing is
				// saved until the text parses.
				currentValue = Integer.valueOf(s.toString());
				if (minValue > currentValue) {
					currentValue = minValue;
				}
				// Only overflow rewrites the field: 12 in the second field becomes 10 and the
				// watcher runs once more on "10"; a value under the minimum is saved as the
				// minimum but the text stays as typed.
				if (maxValue < currentValue) {
					currentValue = maxValue;
					editText.setText("" + maxValue);
				}
				editText.setSelection(editText.getText().length());
				
				if (valueIndex == 1) {
					values[0] = currentValue;
					// The first bar starts at 5, so value 20 is progress 15; the second starts at
					// 1, so 2 is progress 1.
					seekBar1.setProgress(values[0] - 5);
				} else if (valueIndex == 2) {
					values[1] = currentValue;
					seekBar2.setProgress(values[1] - 1);
				}
				settings.setBollParams(values);
			} catch (Exception e) {
			}
		}
	}

	private void loadValues() {
		settings = AppConfig.getInstance();
		if (settings == null)
			return;
		values = settings.getBollParams();
		// Any array not of length two leaves the widgets as they were.
		if ((values != null) && (values.length == 2)) {
			value1Edit.setText("" + values[0]);
			value2Edit.setText("" + values[1]);
			seekBar1.setProgress(values[0] - 5);
			seekBar2.setProgress(values[1] - 1);
		}
	}

	private void resetToDefaults() {
		settings = AppConfig.getInstance();
		if (settings == null)
			return;
		settings.resetBollParams();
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
		setContentView(R.layout.setting_boll_activity);
		headerView = findViewById(R.id.header);
		leftMenuButton = findViewById(R.id.head_menu_left);
		resetButton = findViewById(R.id.reset);
		leftMenuButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
		value1Edit = (EditText) this.findViewById(R.id.value1);
		value2Edit = (EditText) this.findViewById(R.id.value2);
		value1Edit.addTextChangedListener(new BollRangeWatcher(value1Edit, 5, 300, 1));
		value2Edit.addTextChangedListener(new BollRangeWatcher(value2Edit, 1, 10, 2));
		seekBar1.setOnSeekBarChangeListener(this);
		seekBar2.setOnSeekBarChangeListener(this);
		
		// Called after the listeners are attached, so its setText calls pass through the watchers
		// and save the loaded values again.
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
			// Inverse of the watcher offsets: progress 15 on the first bar gives 20, progress 1 on
			// the second gives 2.
			values[0] = progress + 5;
			value1Edit.setText("" + values[0]);
			value1Edit.setSelection(value1Edit.getText().length());
		} else if (id == R.id.seekBar2) {
			values[1] = progress + 1;
			value2Edit.setText("" + values[1]);
			value2Edit.setSelection(value2Edit.getText().length());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Drag results reach settings only when the touch ends.
		settings = AppConfig.getInstance();
		if (settings == null)
			return;
		settings.setBollParams(values);
	}
}
