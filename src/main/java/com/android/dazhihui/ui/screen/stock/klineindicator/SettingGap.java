/*
 * Shows a fixed screen from its layout whose header colour follows the theme and whose left header
 * button closes it.
 */
package com.android.dazhihui.ui.screen.stock.klineindicator;

import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;

public class SettingGap extends BaseActivity {
	/**
	 * Stays null until init runs, so a theme change before then is skipped by the null checks.
	 */
	private View headerView;
	
	/**
	 * 更换皮肤
	 */
	@Override
	protected void changeLookFace(LookFace lookFace){
		super.changeLookFace(lookFace);
		if(lookFace != null){
			switch (lookFace) {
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
			}
		}
	}

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.setting_gap_activity);
		headerView = findViewById(R.id.header);
		
		// No values are read or saved on this screen; the button only calls finish.
		findViewById(R.id.head_menu_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
