/*
 * Lets the user edit the three KDJ parameters (period, M1, M2), each through a text field paired
 * with a seek bar that is kept in step with it. init wires the views and listeners, then
 * loadParams copies the stored values from AppConfig into both sets of controls. Seek bar drags
 * and typed edits both write into the shared kdjParams array. Each accepted text change saves the
 * array back to AppConfig. Reset restores the defaults in AppConfig and reloads them.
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

/**
 * KDJ参数设定
 *
 */
public class SettingKdj extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private View headerView;
	private View leftMenuView;
	private View resetView;
	private EditText periodInput;
	private EditText m1Input;
	private EditText m2Input;
	private SeekBar seekBarPeriod;
	private SeekBar seekBarM1;
	private SeekBar seekBarM2;
	
	AppConfig indicatorManager = null;
	/**
	 * Holds period, M1 and M2 at indexes 0 to 2. It is filled by loadParams and then written by
	 * both the seek bar listener and the text watchers.
	 */
	int kdjParams[] = null;

	/**
	 * 加载KDJ参数
	 */
	private void loadParams() {
		indicatorManager = AppConfig.getInstance();
		if (indicatorManager == null) {
			return;
		}
		
		// 3个参数:周期/M1/M2
		kdjParams = indicatorManager.getKdjParams();
		// With no array or a wrong length, the fields and bars keep whatever the layout gives
		// them.
		if (kdjParams == null || kdjParams.length != 3) {
			return;
		}				
		periodInput.setText(kdjParams[0] + "");
		m1Input.setText(kdjParams[1] + "");
		m2Input.setText(kdjParams[2] + "");

		// Progress 0 stands for each parameter's minimum, so period 9 becomes progress 8 and M1 3
		// becomes progress 1.
		seekBarPeriod.setProgress(kdjParams[0] - 1);
		seekBarM1.setProgress(kdjParams[1] - 2);
		seekBarM2.setProgress(kdjParams[2] - 2);
	}

	/**
	 * 恢复默認值
	 */
	private void resetDefaults() {
		indicatorManager = AppConfig.getInstance();
		if (indicatorManager == null) {
			return;
		}
		// Reload so the fields and bars show the restored defaults.
		indicatorManager.resetKdjParams();
		this.loadParams();
	}

	/**
	 * 皮肤改变
	 */
	@Override
	protected void changeLookFace(LookFace newLookFace) {
		super.changeLookFace(newLookFace);

		if (newLookFace != null) {
			switch (newLookFace) {
			case BLACK:
				if (headerView != null) {
					headerView.setBackgroundColor(getResources().getColor(R.color.theme_black_head_bg_color));
				}
				break;
			case WHITE:
				if (headerView != null) {
					headerView.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void init(Bundle bundle) {
		this.setContentView(R.layout.setting_kdj_activity);
		headerView = this.findViewById(R.id.header);
		leftMenuView = this.findViewById(R.id.head_menu_left);
		resetView = this.findViewById(R.id.reset);
		leftMenuView.setOnClickListener(this);
		resetView.setOnClickListener(this);

		seekBarPeriod = (SeekBar) findViewById(R.id.seekBar1);
		seekBarM1 = (SeekBar) findViewById(R.id.seekBar2);
		seekBarM2 = (SeekBar) findViewById(R.id.seekBar3);

		periodInput = (EditText) findViewById(R.id.value1);
		m1Input = (EditText) findViewById(R.id.value2);
		m2Input = (EditText) findViewById(R.id.value3);

		// The last argument picks a kdjParams slot, counted from 1. The allowed range is 1 to 100
		// for period and 2 to 40 for M1 and M2.
		periodInput.addTextChangedListener(new RangeTextWatcher(periodInput, 1, 100, 1));
		m1Input.addTextChangedListener(new RangeTextWatcher(m1Input, 2, 40, 2));
		m2Input.addTextChangedListener(new RangeTextWatcher(m2Input, 2, 40, 3));

		seekBarPeriod.setOnSeekBarChangeListener(this);
		seekBarM1.setOnSeekBarChangeListener(this);
		seekBarM2.setOnSeekBarChangeListener(this);
		this.loadParams();
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.head_menu_left) {
			finish();
		}else if (id == R.id.reset) {
			resetDefaults();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only a drag writes the field; a move made by the text watcher leaves the typed text as is.
		if (!fromUser)
			return;
		int id = seekBar.getId();
		if (id == R.id.seekBar1) {
			// This undoes the progress offset, so progress 0 gives period 1. The setText below
			// fires the watcher, which stores and saves the value.
			kdjParams[0] = progress + 1;
			periodInput.setText(kdjParams[0] + "");
			// Keep the caret at the end of the new text.
			periodInput.setSelection(periodInput.getText().length());
		} else if (id == R.id.seekBar2) {
			kdjParams[1] = progress + 2;
			m1Input.setText(kdjParams[1] + "");
			m1Input.setSelection(m1Input.getText().length());
		} else if (id == R.id.seekBar3) {
			kdjParams[2] = progress + 2;
			m2Input.setText(kdjParams[2] + "");
			m2Input.setSelection(m2Input.getText().length());
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		indicatorManager = AppConfig.getInstance();
		if (indicatorManager == null) {
			return;
		}
		// Save the array once more when the user lets go of the bar.
		indicatorManager.setKdjParams(kdjParams);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	class RangeTextWatcher implements TextWatcher {
		private EditText editText;
		private int minValue = 0;
		private int maxValue = 0;
		private int value;
		private int paramIndex = 0;

		public RangeTextWatcher(EditText editText, int min, int max, int paramIndex) {
			this.editText = editText;
			minValue = min;
			maxValue = max;
			this.paramIndex = paramIndex;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				System.out.println("s = " + s);
				if (editText == null)
					return;
				// Empty or non-numeric text, such as a cleared field, throws here. The catch below
				// swallows it, so the array keeps its last value.
				value = Integer.valueOf(s.toString());

				// A value below the minimum is raised only in the stored value, not in the field.
				// Typing 1 for M1 stores 2 but still shows 1.
				if (minValue > value) {
					value = minValue;
				}
				if (maxValue < value) {
					// Rewriting the text, for example 150 to 100, runs this watcher again, and
					// that pass sees an in-range value.
					value = maxValue;
					editText.setText(maxValue + "");
				}
				editText.setSelection(editText.getText().length());

				if (paramIndex == 1) {
					kdjParams[0] = value;
					// This progress change is not from the user, so onProgressChanged returns
					// without touching the field.
					seekBarPeriod.setProgress(kdjParams[0] - 1);
				} else if (paramIndex == 2) {
					kdjParams[1] = value;
					seekBarM1.setProgress(kdjParams[1] - 2);
				} else if (paramIndex == 3) {
					kdjParams[2] = value;
					seekBarM2.setProgress(kdjParams[2] - 2);
				}
			    // Every accepted edit is saved at once, including edits caused by seek bar drags
			    // and by loadParams.
			    indicatorManager.setKdjParams(kdjParams);
			} catch (Exception e) {
			}
		}
	}

}
