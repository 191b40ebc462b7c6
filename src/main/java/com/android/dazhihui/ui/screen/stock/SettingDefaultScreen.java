/*
 * A settings screen for choosing which page opens by default and a begin/end time window. Values
 * are read from the "DefaultScreen" shared preferences, edited in memory, and written back only
 * when the header's save button is tapped. init sets the layout, then calls loadSettings, then
 * initViews. That order matters because initViews reads the loaded fields to check a radio button
 * and show the times. Both time rows share one picker dialog, and every edit is refused unless
 * begin stays strictly earlier than end.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class SettingDefaultScreen extends BaseActivity implements DzhHeader.ChildClickListener{
	private DzhHeader header;
	private RadioGroup radioGroup = null;
	private RelativeLayout beginTimeLayout;
	private RelativeLayout endTimeLayout;
	private TextView beginTimeText;
	private TextView endTimeText;
	
	// Time Pick Dialog
	private TimePickerDialog2 timePickerDialog = null;
	
	/**
	 * These two fields hold the chosen radio button as a pair. The tag 0x10000000 is shared by
	 * rbSelf and rbMarket, which are told apart by pageTabIndex being 0 or 1.
	 */
	private int pageSwitchTag = 0;
	private int pageTabIndex = 0;
	/**
	 * The time window is held as hour and minute fields, with defaults of 9:00 and 16:00 coming
	 * from loadSettings.
	 */
	private int beginHour = 0;
	private int beginMinute = 0;
	private int endHour = 0;
	private int endMinute = 0;
	
	private SharedPreferences preferences = null;
	/**
	 * The editor is created on the first save and reused on later saves.
	 */
	private SharedPreferences.Editor preferencesEditor = null;
	
	@Override
	public void getTitle(DzhHeader header) {
	}

	private void loadSettings() {
		// Mode 0 is Context.MODE_PRIVATE. These keys must match the ones written in saveSettings.
		preferences = getSharedPreferences("DefaultScreen", 0);
		pageSwitchTag = preferences.getInt("Page_Switch_Tag", 0);
		pageTabIndex = preferences.getInt("Page_Tab_Index_Tag", 0);
		beginHour = preferences.getInt("Begin_Hour_Tag", 9);
		beginMinute = preferences.getInt("Begin_Minute_Tag", 0);
		endHour = preferences.getInt("End_Hour_Tag", 16);
		endMinute = preferences.getInt("End_Minute_Tag", 0);
	}
	
	private void initViews() {
		header = (DzhHeader) findViewById(R.id.customHeader);
		header.setup(this, this);
		
		radioGroup = (RadioGroup)findViewById(R.id.rgScreen);
		beginTimeLayout = (RelativeLayout)findViewById(R.id.rl_begintime);
		endTimeLayout = (RelativeLayout)findViewById(R.id.rl_endtime);
		beginTimeText = (TextView)findViewById(R.id.tv_begintime);
		endTimeText = (TextView)findViewById(R.id.tv_endtime);
		
		timePickerDialog = new TimePickerDialog2(this);
		if (!AppConfig.isSupportMineTab()) {
			findViewById(R.id.rbMine).setVisibility(View.GONE);
		}
		
		setTimeText(beginTimeText, beginHour, beginMinute);
		setTimeText(endTimeText, endHour, endMinute);
		
		// The listener is registered before the switch below calls check, so restoring the saved
		// selection also fires it and re-assigns the same values.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rbHome) {
					pageSwitchTag = 0;
					pageTabIndex = 0;
				}else if(checkedId == R.id.rbSelf) {
					pageSwitchTag = 0x10000000;
					pageTabIndex = 0;
				}else if(checkedId == R.id.rbMarket) {
					pageSwitchTag = 0x10000000;
					pageTabIndex = 1;
				}else if(checkedId == R.id.rbInfo) {
					pageSwitchTag = 0x20000000;
					pageTabIndex = 0;
				}else if(checkedId == R.id.rbTrade) {
					pageSwitchTag = 0x30000000;
					pageTabIndex = 0;
				}else if(checkedId == R.id.rbMine){
					pageSwitchTag = 0x40000000;
					pageTabIndex = 0;
				}
			}
		});
		
		// This restores the selection from the loaded tag. An unrecognised tag falls to default,
		// which leaves no button checked while the field keeps the stored value.
		switch (pageSwitchTag) {
		case 0x0:
			radioGroup.check(R.id.rbHome);
			break;
		case 0x10000000:
			if(pageTabIndex == 0){
				radioGroup.check(R.id.rbSelf);
			}else{
				radioGroup.check(R.id.rbMarket);
			}
			break;
		case 0x20000000:
			radioGroup.check(R.id.rbInfo);
			break;
		case 0x30000000:
			radioGroup.check(R.id.rbTrade);
			break;
		case 0x40000000:
			radioGroup.check(R.id.rbMine);
			break;
		default:
			break;
		}
		
		beginTimeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				timePickerDialog.setTitleText("起始时间");
				timePickerDialog.setTime(beginHour, beginMinute);
				// The listener is replaced on every click because the dialog is shared between
				// both rows. The new value is checked against the other bound as it stands now.
				// For example, with the end at 16:00, picking 16:30 as the begin time gives 990
				// against 960, so a toast is shown and nothing changes.
				timePickerDialog.setOnTimeSetListener(new TimePickerDialog2.TimeSetListener() {
					public void onTimeSet(int hour, int minute) {
						if (isBeforeTime(hour, minute, endHour, endMinute)) {
							beginHour = hour;
							beginMinute = minute;
							setTimeText(beginTimeText, beginHour, beginMinute);
						}else {
							showToast("起始时间必须在截止时间在之前");
						}
					}
				});
			}
		});
		
		endTimeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				timePickerDialog.setTitleText("截止时间");
				timePickerDialog.setTime(endHour, endMinute);
				timePickerDialog.setOnTimeSetListener(new TimePickerDialog2.TimeSetListener() {
					public void onTimeSet(int hour, int minute) {
						if (isBeforeTime(beginHour, beginMinute, hour, minute)) {
							endHour = hour;
							endMinute = minute;
							setTimeText(endTimeText, endHour, endMinute);
						}else {
							showToast("截止时间必须在起始时间之后");
						}
						
					}
				});
			}
		});
	}

	/**
	 * 保存设置
	 */
	private void saveSettings() {
		if (preferencesEditor == null) {
			preferencesEditor = preferences.edit();
		}
		
		preferencesEditor.putInt("Page_Switch_Tag", pageSwitchTag);
		preferencesEditor.putInt("Page_Tab_Index_Tag", pageTabIndex);
		preferencesEditor.putInt("Begin_Hour_Tag", beginHour);
		preferencesEditor.putInt("Begin_Minute_Tag", beginMinute);
		preferencesEditor.putInt("End_Hour_Tag", endHour);
		preferencesEditor.putInt("End_Minute_Tag", endMinute);
		// commit writes synchronously, so the success toast follows a completed write.
		preferencesEditor.commit();
		
		showToast("保存成功");
	}
	
	protected void changeLookFace(LookFace lookface) {
		super.changeLookFace(lookface);
		header.refreshLookFace();
	}
	
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		titleConfig.style = 16680;
		titleConfig.rightText = "保存";
		titleConfig.title = getString(R.string.SystemSettingMenu_DefaultScreen);
		
		titleConfig.listener = new DzhHeader.TitleListener() {
			public boolean OnChildClick(View v) {
				// The header's child view tag is read as an Integer: 0 closes the screen, 3 saves,
				// and anything else is ignored. The click is always reported as handled.
				int id = (Integer) v.getTag();
				switch (id) {
				case 0:
					// 返回按钮
					SettingDefaultScreen.this.finish();
					break;
				case 3:
					saveSettings();
					break;
				default:
					break;
				}
				return true;
			}
		};
	}

	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.setting_default_page);
		loadSettings();
		initViews();
	}
	
	private void showToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void setTimeText(TextView textView, int hour, int minute) {
		StringBuilder text = new StringBuilder();
		text.append(hour).append(":");
		// Only the minute is zero-padded, so 9 and 5 display as "9:05".
		if (minute < 10) {
			text.append("0").append(minute);
		}else {
			text.append(minute);
		}
		textView.setText(text.toString());
	}
	
	/**
	 * 判断时间是不是在一段截止时间之前
	 * @param beginHour 起始小时
	 * @param beginMinute 起始分钟
	 * @param endHour 截止小时
	 * @param endMinute 截止分钟
	 * @return 在之前返回true，否则false
	 */
	private boolean isBeforeTime(int beginHour, int beginMinute, int endHour, int endMinute) {
		// Both times are converted to minutes since midnight, so 9:00 becomes 540 and 16:00
		// becomes 960. Equal times return false, which means a zero-length window is never
		// accepted.
		if (beginHour * 60 + beginMinute < endHour * 60 + endMinute) {
			return true;
		}
		return false;
	}
	
}
