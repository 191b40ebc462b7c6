/*
 * Edits the three integer parameters stored through AppConfig's DMA getters and setters, each
 * shown as a text field paired with a seek bar. init attaches the listeners and then calls
 * loadValues, which reads the shared values array into both widgets. Typed text goes through
 * DmaRangeWatcher, which clamps each field to its own range (2..500, 10..500, 1..500), updates the
 * array and the matching bar, and saves at once. A drag updates the array and field and is saved
 * on release. Reset restores the stored defaults and reloads them.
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

public class SettingDma extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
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
	 * Three parameters in field order, null until loadValues runs, then shared by the watchers and
	 * the seek bar handler.
	 */
	int[] values = null;

	/**
	 * valueIndex 1 to 3 selects the array slot and bar; each field's minimum equals its bar's
	 * offset.
	 */
	class DmaRangeWatcher implements TextWatcher {

		private EditText editText;
		private int minValue = 0;
		private int maxValue = 0;
		private int valueIndex = 0;
		private int currentValue;

		public DmaRangeWatcher(EditText editText, int minValue, int maxValue, int valueIndex){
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
				// Empty or non-numeric text throws and the catch drops it, so neither the array
				// nor settings change.
				currentValue = Integer.valueOf(s.toString());
				if (minValue > currentValue) {
					currentValue = minValue;
				}
				// Over 500 rewrites the field to 500 and the watcher runs once more on that
				// in-range text; under the minimum is saved as the minimum while the typed text
				// stays, e.g. 3 in the second field is saved as 10.
				if (maxValue < currentValue) {
					currentValue = maxValue;
					editText.setText("" + maxValue);
				}
				editText.setSelection(editText.getText().length());
				
				if (valueIndex == 1) {
					values[0] = currentValue;
					// Each bar counts from its field's minimum: 5 in the first field is progress
					// 3, 10 in the second is progress 0, 5 in the third is progress 4.
					seekBar1.setProgress(values[0] - 2);
				} else if (valueIndex == 2) {
					values[1] = currentValue;
					seekBar2.setProgress(values[1] - 10);
				} else if (valueIndex == 3) {
					values[2] = currentValue;
					seekBar3.setProgress(values[2] - 1);
				}
				settings.setDmaParams(values);
			} catch (Exception e) {
			}
		}
	}

	private void loadValues() {
		settings = AppConfig.getInstance();
		if (settings == null)
			return;
		values = settings.getDmaParams();
		// Arrays of any other length leave the widgets as they were.
		if ((values != null) && (values.length == 3)) {
			value1Edit.setText("" + values[0]);
			value2Edit.setText("" + values[1]);
			value3Edit.setText("" + values[2]);
			seekBar1.setProgress(values[0] - 2);
			seekBar2.setProgress(values[1] - 10);
			seekBar3.setProgress(values[2] - 1);
		}
	}

	private void resetToDefaults() {
		settings = AppConfig.getInstance();
		if (settings == null)
			return;
		// Reloading afterwards pushes the restored values into the array and both widgets.
		settings.resetDmaParams();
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
		setContentView(R.layout.setting_dma_activity);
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
		value1Edit.addTextChangedListener(new DmaRangeWatcher(value1Edit, 2, 500, 1));
		value2Edit.addTextChangedListener(new DmaRangeWatcher(value2Edit, 10, 500, 2));
		value3Edit.addTextChangedListener(new DmaRangeWatcher(value3Edit, 1, 500, 3));
		seekBar1.setOnSeekBarChangeListener(this);
		seekBar2.setOnSeekBarChangeListener(this);
		seekBar3.setOnSeekBarChangeListener(this);
		
		// Runs after the listeners are attached, so its setText calls pass through the watchers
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
			values[0] = progress + 2;
			value1Edit.setText("" + values[0]);
			value1Edit.setSelection(value1Edit.getText().length());
		} else if (id == R.id.seekBar2) {
			// Adds back the offset the watcher subtracts: progress 0 on the second bar gives 10,
			// progress 3 on the first gives 5.
			values[1] = progress + 10;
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
		settings.setDmaParams(values);
	}
}
