/*
 * Lets the user edit up to six moving-average periods. Each period sits in a row with a slider and
 * a text field, and all of them are backed by one int array from AppConfig. init binds the views,
 * attaches one watcher per field and makes this activity the listener of every slider, then calls
 * updateViews to load the array and show the matching rows. Slider moves and typed text both write
 * into the shared params array and mirror the value into the other control, and the array is saved
 * back through setMaParams. Adding a row grows the array by one and reloads the screen, while
 * reset restores AppConfig's defaults and reloads.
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

public class SettingMa extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private View headerView;
	private View leftMenuView;
	private View resetView;
	
	private SeekBar seekBar1;
	private SeekBar seekBar2;
	private SeekBar seekBar3;
	private SeekBar seekBar4;
	private SeekBar seekBar5;
	private SeekBar seekBar6;
	
	private EditText valueEdit1;
	private EditText valueEdit2;
	private EditText valueEdit3;
	private EditText valueEdit4;
	private EditText valueEdit5;
	private EditText valueEdit6;
	private View addMaView;
	
	/**
	 * Each extra row from the third on has a layout and a divider view, and the two are always
	 * shown or hidden together.
	 */
	private View ma3Layout, ma3DevView;
	private View ma4Layout, ma4DevView;
	private View ma5Layout, ma5DevView;
	private View ma6Layout, ma6DevView;
	
	/**
	 * Set by addMa so that the next updateViews blanks the text of the newly added last row
	 * instead of showing its value; updateViews clears it again once it has used it.
	 */
	private boolean skipValueText = false;
	
	AppConfig manager = null;
	/**
	 * Holds the array last read from or written to AppConfig; the slider and text handlers index
	 * into it directly, so they rely on it being non-null and long enough for the row they touch.
	 */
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
		setContentView(R.layout.setting_ma_activity);
		
		headerView = (View) findViewById(R.id.header);
		leftMenuView = (View) findViewById(R.id.head_menu_left);
		resetView = (View) findViewById(R.id.reset);
		leftMenuView.setOnClickListener(this);
		resetView.setOnClickListener(this);
		
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
		seekBar3 = (SeekBar) findViewById(R.id.seekBar3);
		seekBar4 = (SeekBar) findViewById(R.id.seekBar4);
		seekBar5 = (SeekBar) findViewById(R.id.seekBar5);
		seekBar6 = (SeekBar) findViewById(R.id.seekBar6);
		
		// Every field is clamped to 1..250. The last argument is the 1-based row that ties the
		// field to its params slot and its slider.
		valueEdit1 = (EditText) findViewById(R.id.value1);
		valueEdit1.addTextChangedListener(new MaValueWatcher(valueEdit1, 1, 250, 1));
		valueEdit2 = (EditText) findViewById(R.id.value2);
		valueEdit2.addTextChangedListener(new MaValueWatcher(valueEdit2, 1, 250, 2));
		valueEdit3 = (EditText) findViewById(R.id.value3);
		valueEdit3.addTextChangedListener(new MaValueWatcher(valueEdit3, 1, 250, 3));
		valueEdit4 = (EditText) findViewById(R.id.value4);
		valueEdit4.addTextChangedListener(new MaValueWatcher(valueEdit4, 1, 250, 4));
		valueEdit5 = (EditText) findViewById(R.id.value5);
		valueEdit5.addTextChangedListener(new MaValueWatcher(valueEdit5, 1, 250, 5));
		valueEdit6 = (EditText) findViewById(R.id.value6);
		valueEdit6.addTextChangedListener(new MaValueWatcher(valueEdit6, 1, 250, 6));
		
		seekBar1.setOnSeekBarChangeListener(this);
		seekBar2.setOnSeekBarChangeListener(this);
		seekBar3.setOnSeekBarChangeListener(this);
		seekBar4.setOnSeekBarChangeListener(this);
		seekBar5.setOnSeekBarChangeListener(this);
		seekBar6.setOnSeekBarChangeListener(this);
		
		addMaView = (View) findViewById(R.id.add_ma);
		ma3Layout = (View) findViewById(R.id.ma3_ll);
		ma4Layout = (View) findViewById(R.id.ma4_ll);
		ma5Layout = (View) findViewById(R.id.ma5_ll);
		ma6Layout = (View) findViewById(R.id.ma6_ll);
		ma3DevView = (View) findViewById(R.id.ma3_dev);
		ma4DevView = (View) findViewById(R.id.ma4_dev);
		ma5DevView = (View) findViewById(R.id.ma5_dev);
		ma6DevView = (View) findViewById(R.id.ma6_dev);
		addMaView.setOnClickListener(this);
		
		// This runs after all watchers and listeners are attached, so each setText and setProgress
		// inside updateViews also passes through them and writes the same value back into params.
		updateViews();
	}
	
	/**
	 * Rereads the periods from AppConfig and shows as many rows as the array holds; the "add"
	 * control is hidden only when all six rows are in use.
	 */
	private void updateViews() {
		// params is reassigned from AppConfig on every call; without an AppConfig instance, both
		// the views and params stay as they were.
		manager = AppConfig.getInstance();
		if (manager == null)
			return;
		
		params = manager.getMaParams();
		
		// Rows 1 and 2 are filled for any array of two or more, and rows 3 to 6 are hidden first.
		// The branches below then reopen rows by exact length, so a two-element array ends after
		// this step, and a null or shorter array changes nothing.
		if (params != null && params.length >= 2) {
			valueEdit1.setText(""+params[0]);
			valueEdit2.setText(""+params[1]);
			// The slider offset is the period minus 1; for example, a period of 5 puts the slider
			// at 4.
			seekBar1.setProgress(params[0]-1);
			seekBar2.setProgress(params[1]-1);
			addMaView.setVisibility(View.VISIBLE);
			ma3Layout.setVisibility(View.GONE);
			ma4Layout.setVisibility(View.GONE);
			ma5Layout.setVisibility(View.GONE);
			ma6Layout.setVisibility(View.GONE);
			ma3DevView.setVisibility(View.GONE);
			ma4DevView.setVisibility(View.GONE);
			ma5DevView.setVisibility(View.GONE);
			ma6DevView.setVisibility(View.GONE);
		}
		
		if (params != null && params.length == 6) {
			addMaView.setVisibility(View.GONE);
			ma3Layout.setVisibility(View.VISIBLE);
			ma4Layout.setVisibility(View.VISIBLE);
			ma5Layout.setVisibility(View.VISIBLE);
			ma6Layout.setVisibility(View.VISIBLE);
			ma3DevView.setVisibility(View.VISIBLE);
			ma4DevView.setVisibility(View.VISIBLE);
			ma5DevView.setVisibility(View.VISIBLE);
			ma6DevView.setVisibility(View.VISIBLE);
			valueEdit3.setText(""+params[2]);
			valueEdit4.setText(""+params[3]);
			valueEdit5.setText(""+params[4]);
			seekBar3.setProgress(params[2]-1);
			seekBar4.setProgress(params[3]-1);
			seekBar5.setProgress(params[4]-1);
			seekBar6.setProgress(params[5]-1);
			// After addMa, the new row's text is set empty and focused so the user can type the
			// period directly. The empty text fails to parse in the watcher, so params keeps the 1
			// that addMa appended.
			if (skipValueText) {
				skipValueText = false;
				// 重新重点位置
				valueEdit6.setText("");
			} else {
				valueEdit6.setText(""+params[5]);
			}
			valueEdit6.requestFocus();
		} else if (params != null && params.length == 5) {
			addMaView.setVisibility(View.VISIBLE);
			ma3Layout.setVisibility(View.VISIBLE);
			ma4Layout.setVisibility(View.VISIBLE);
			ma5Layout.setVisibility(View.VISIBLE);
			ma6Layout.setVisibility(View.GONE);
			ma3DevView.setVisibility(View.VISIBLE);
			ma4DevView.setVisibility(View.VISIBLE);
			ma5DevView.setVisibility(View.VISIBLE);
			ma6DevView.setVisibility(View.GONE);
			valueEdit3.setText(""+params[2]);
			valueEdit4.setText(""+params[3]);
			seekBar3.setProgress(params[2]-1);
			seekBar4.setProgress(params[3]-1);
			seekBar5.setProgress(params[4]-1);
			if (skipValueText) {
				skipValueText = false;
				// 重新重点位置
				valueEdit5.setText("");
			} else {
				valueEdit5.setText(""+params[4]);
			}
			valueEdit5.requestFocus();
		} else if (params != null && params.length == 4) {
			addMaView.setVisibility(View.VISIBLE);
			ma3Layout.setVisibility(View.VISIBLE);
			ma4Layout.setVisibility(View.VISIBLE);
			ma5Layout.setVisibility(View.GONE);
			ma6Layout.setVisibility(View.GONE);
			ma3DevView.setVisibility(View.VISIBLE);
			ma4DevView.setVisibility(View.VISIBLE);
			ma5DevView.setVisibility(View.GONE);
			ma6DevView.setVisibility(View.GONE);
			valueEdit3.setText(""+params[2]);
			seekBar3.setProgress(params[2]-1);
			seekBar4.setProgress(params[3]-1);
			if (skipValueText) {
				skipValueText = false;
				// 重新重点位置
				valueEdit4.setText("");
			} else {
				valueEdit4.setText(""+params[3]);
			}
			valueEdit4.requestFocus();
		} else if (params != null && params.length == 3) {
			addMaView.setVisibility(View.VISIBLE);
			ma3Layout.setVisibility(View.VISIBLE);
			ma4Layout.setVisibility(View.GONE);
			ma5Layout.setVisibility(View.GONE);
			ma6Layout.setVisibility(View.GONE);
			ma3DevView.setVisibility(View.VISIBLE);
			ma4DevView.setVisibility(View.GONE);
			ma5DevView.setVisibility(View.GONE);
			ma6DevView.setVisibility(View.GONE);
			seekBar3.setProgress(params[2]-1);
			if (skipValueText) {
				skipValueText = false;
				// 重新重点位置
				valueEdit3.setText("");
			} else {
				valueEdit3.setText(""+params[2]);
			}
			valueEdit3.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id: the back arrow closes the screen, reset restores the defaults,
		// and the add control appends a row.
		int id = v.getId();
		if (id == R.id.head_menu_left) {
			finish();
		} else if (id == R.id.reset) {
			resetParams();
		} else if (id == R.id.add_ma) {
			addMa();
		}
	}
	
	private void resetParams() {
		// 重置参数
		manager = AppConfig.getInstance();
		if (manager == null)
			return;
		// AppConfig restores its default periods, then updateViews rereads them so that the number
		// of rows shown, the sliders and the fields all match.
		manager.resetMaParams();
		updateViews();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Handles both drags and programmatic moves. The period is progress + 1, so progress 19
		// gives 20; it is written into params and into the row's field, with the cursor moved to
		// the end. The setText here fires that field's watcher, which stores the same value and
		// saves the array.
		int id = seekBar.getId();
		if (id == R.id.seekBar1) {
			params[0] = progress + 1;
			valueEdit1.setText(""+params[0]);
			valueEdit1.setSelection(valueEdit1.getText().length());
		} else if (id == R.id.seekBar2) {
			params[1] = progress + 1;
			valueEdit2.setText(""+params[1]);
			valueEdit2.setSelection(valueEdit2.getText().length());
		} else if (id == R.id.seekBar3) {
			params[2] = progress + 1;
			valueEdit3.setText(""+params[2]);
			valueEdit3.setSelection(valueEdit3.getText().length());
		} else if (id == R.id.seekBar4) {
			params[3] = progress + 1;
			valueEdit4.setText(""+params[3]);
			valueEdit4.setSelection(valueEdit4.getText().length());
		} else if (id == R.id.seekBar5) {
			params[4] = progress + 1;
			valueEdit5.setText(""+params[4]);
			valueEdit5.setSelection(valueEdit5.getText().length());
		} else if (id == R.id.seekBar6) {
			params[5] = progress + 1;
			valueEdit6.setText(""+params[5]);
			valueEdit6.setSelection(valueEdit6.getText().length());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Saves the whole array once the user lets go of a slider.
		manager = AppConfig.getInstance();
		if (manager == null)
			return;
		manager.setMaParams(params);
	}
	
	private void addMa() {
		// The flag is raised before the checks; a null array or a full six-element array leaves
		// params unchanged.
		skipValueText = true;
		if (params == null || params.length == 6)
			return;
		// Grows the array by one and appends 1 as the new period, so [5, 10] becomes [5, 10, 1];
		// updateViews then shows row 3 with its slider at 0.
		int[] tempParams = new int[params.length + 1];
		for (int i = 0; i < params.length; i++)
			tempParams[i] = params[i];
		tempParams[params.length] = 1;
		params = tempParams;
		manager = AppConfig.getInstance();
		if (manager == null)
			return;
		// The grown array is saved before updateViews rereads it, so the new row comes back from
		// AppConfig.
		manager.setMaParams(params);
		updateViews();
	}
	
	/**
	 * After each edit, parses one field's text, clamps it to the watcher's range, stores it in
	 * params at seekIndex - 1, moves that row's slider to match and saves the array.
	 */
	class MaValueWatcher implements TextWatcher {
		private int value;
		private int minValue = 0;
		private int maxValue = 0;
		private int seekIndex = 0;
		private EditText editText;

		public MaValueWatcher(EditText editText, int min, int max, int seekIndex) {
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
				// Empty or non-numeric text makes Integer.valueOf throw. The catch below drops it,
				// so params and the slider keep their last value.
				value = Integer.valueOf(s.toString());
				// A value below the minimum is raised only for storage, and the field keeps the
				// typed text. A value above the maximum is also written back: typing 300 shows
				// 250, and that setText runs this method again with 250.
				if (minValue > value) {
					value = minValue;
				}
				if (maxValue < value) {
					value = maxValue;
					editText.setText("" + value);
				}
				editText.setSelection(editText.getText().length());

				// seekIndex picks both the slot and the slider; the slider offset is the value
				// minus 1, as everywhere else on this screen.
				if (seekIndex == 1) {
					params[0] = value;
					seekBar1.setProgress(params[0]-1);
				} else if (seekIndex == 2) {
					params[1] = value;
					seekBar2.setProgress(params[1]-1);
				} else if (seekIndex == 3) {
					params[2] = value;
					seekBar3.setProgress(params[2]-1);
				} else if (seekIndex == 4) {
					params[3] = value;
					seekBar4.setProgress(params[3]-1);
				} else if (seekIndex == 5) {
					params[4] = value;
					seekBar5.setProgress(params[4]-1);
				} else if (seekIndex == 6) {
					params[5] = value;
					seekBar6.setProgress(params[5]-1);
				}
				manager.setMaParams(params);
			} catch (Exception e) {
			}
		}

		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}

	}
}
