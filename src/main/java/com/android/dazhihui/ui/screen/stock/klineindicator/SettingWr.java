/*
 * Lets the user set the single period of the Williams %R indicator with a text field and a seek
 * bar and saves it to AppConfig. refreshViews loads the value, the watcher checks typed text and
 * moves the bar, and the bar callbacks write dragged values back to the field and save them. A
 * reset restores AppConfig's defaults and redraws.
 */
package com.android.dazhihui.ui.screen.stock.klineindicator;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;

/***
 * 显示威廉指标
 *
 */
public class SettingWr extends BaseActivity implements SeekBar.OnSeekBarChangeListener,View.OnClickListener{
	
	private SeekBar seekBar1;
	private View resetView;
	private EditText valueEdit1;
	
	AppConfig settings=null;
	/**
	 * The Williams %R parameters read from AppConfig, of which only the first element is shown and
	 * edited.
	 */
	int[] volParams=null;
	private View headerView;
	private View leftMenuView;
	
	
	/**
	 * Shows the first stored period. The bar starts at 2, so progress is the value minus two, and
	 * 14 shows as 12.
	 */
	private void refreshViews(){
		settings=AppConfig.getInstance();
		if(settings==null){
			return ;
		}
		volParams=settings.getWrParams();
		if(volParams!=null && volParams.length>=1){
			valueEdit1.setText(""+volParams[0]);
			seekBar1.setProgress(volParams[0]-2);
		}
	}
	
	/**
	 * Asks AppConfig to restore its default Williams %R parameters, then redraws the field and bar
	 * from them.
	 */
	private void resetValues(){
		settings=AppConfig.getInstance();
		if(settings==null){
			return ;
		}
		settings.resetWrParams();
		refreshViews();
	}
	
	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		if(lookFace != null){
			switch(lookFace){
				case BLACK:
					if(headerView != null){
						headerView.setBackgroundColor(getResources().getColor(R.color.theme_black_head_bg_color));
					}
					break;
				case WHITE:
					if(headerView != null){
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
		setContentView(R.layout.setting_wr_activity);
		headerView = findViewById(R.id.header);
		leftMenuView=findViewById(R.id.head_menu_left);
		resetView=findViewById(R.id.reset);
		leftMenuView.setOnClickListener(this);
		resetView.setOnClickListener(this);
		seekBar1=(SeekBar)findViewById(R.id.seekBar1);
		
		valueEdit1=(EditText)findViewById(R.id.value1);
		
		// The period is limited to 2 to 100, which matches the offset of two used for the bar.
		valueEdit1.addTextChangedListener(new WrValueWatcher(valueEdit1,2,100,1));
		seekBar1.setOnSeekBarChangeListener(this);

		refreshViews();	
	}
	
	class WrValueWatcher implements TextWatcher{

		private int value;
		private int min=0;
		private int max=0;
		private int index=0;
		private EditText editText;
		
		public WrValueWatcher(EditText eText, int min, int max, int index) {
			this.editText=eText;
			this.min=min;
			this.max=max;
			this.index=index;
		}


		@Override
		public void afterTextChanged(Editable s) {
			try{
				System.out.println("s = "+s);
				if(editText==null){
					return ;
				}
				// Empty or non-numeric text throws here and is ignored by the catch, so the stored
				// value stays as it was.
				value=Integer.valueOf(s.toString());
				if(min>value){
					value=min;
				}
				// Only a value above the limit is written back into the field. For example, 150
				// becomes 100, and a value below 2 is stored as 2 without changing the typed text.
				if(max<value){
					value=max;
					editText.setText(""+max);
				}
				editText.setSelection(editText.getText().length());
				
				if(index==1){
					volParams[0]=value;
					seekBar1.setProgress(volParams[0]-2);
				}
				// Each accepted value is saved immediately.
				settings.setWrParams(volParams);				
			}catch(Exception e){
				
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
			
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.head_menu_left) {
			finish();
		}
		else if(id==R.id.reset){
			resetValues();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only a drag writes the field; a move made by the text watcher leaves the typed text as is.
		if (!fromUser)
			return;
		int seekId=seekBar.getId();
		if(seekId==R.id.seekBar1){
			// Progress 0 gives 2, so a bar range up to 98 covers the watcher's limit of 100.
			volParams[0]=progress+2;
			valueEdit1.setText(""+volParams[0]);
			valueEdit1.setSelection(valueEdit1.getText().length());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Saves the dragged value when the user lets go of the bar.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		settings=AppConfig.getInstance();
		if(settings==null){
			return ;
		}
		settings.setWrParams(volParams);
	}
}
