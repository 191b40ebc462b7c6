/*
 * Shows a title-less dialog with a 24-hour time picker. setTime loads an hour and minute and opens
 * the dialog. The confirm button passes the picked time to the registered listener, then closes
 * the dialog.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.dazhihui.R;

public class TimePickerDialog2 extends Dialog {

	private TimePicker timePicker = null;
	private TextView titleView = null;
	private Button confirmButton = null;

	private TimeSetListener listener = null;

	public TimePickerDialog2(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		// This must run before setContentView, or Android throws an exception when the window
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timepicker_layout);
		timePicker = (TimePicker) findViewById(R.id.tpTime);
		// 禁止时间选择器的子控件获取焦点
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		titleView = (TextView) findViewById(R.id.title);
		confirmButton = (Button) findViewById(R.id.btn);
		timePicker.setIs24HourView(true);
		confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, confirm does nothing and the dialog stays open.
				if (listener != null) {
					listener.onTimeSet(getHour(),getMinute());
					TimePickerDialog2.this.dismiss();
				}
			}
		});
	}

	public int getMinute() {
		return timePicker.getCurrentMinute();
	}

	/**
	 * This also calls show(), so callers don't need to show the dialog themselves.
	 */
	public void setTime(int hour, int minute) {
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		show();
	}

	public int getHour() {
		return timePicker.getCurrentHour();
	}

	public void setTitleText(String format) {
		titleView.setText(format);
	}

	public void setOnTimeSetListener(TimeSetListener listener) {
		this.listener = listener;
	}

	public interface TimeSetListener {
		public void onTimeSet(int hour, int minute);
	}

}
