/*
 * Lets the user edit between two and six volume periods, each shown as a text field paired with a
 * seek bar, and saves every change to the shared AppConfig volume parameters. refreshViews loads
 * the array from AppConfig, fills the fields and bars, and shows one row per stored period. The
 * field watchers and seek bar callbacks write into the same volParams array, so a change on either
 * side updates the other and is then saved. addVolume adds a row by saving a longer array and
 * redrawing, and resetVolume restores the AppConfig defaults and redraws.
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

/**
 * 显示量能设置界面
 *
 */
public class SettingVol extends BaseActivity implements SeekBar.OnSeekBarChangeListener,View.OnClickListener{
	
	/**
	 * Row n ties seekBarN and valueEditN to volParams[n-1], and each bar's progress is the period
	 * minus one.
	 */
	private SeekBar seekBar1,seekBar2,seekBar3,seekBar4,seekBar5,seekBar6;
	private EditText valueEdit1,valueEdit2,valueEdit3,valueEdit4,valueEdit5,valueEdit6;
	/**
	 * vol3Layout to vol6Layout hold the optional rows for periods three to six, and addVolView is
	 * the button that adds the next one.
	 */
	private View addVolView,vol3Layout,vol4Layout,vol5Layout,vol6Layout;
	private View resetView,vol3DevView,vol4DevView,vol5DevView,vol6DevView;
	// Leaves the newly added value field empty on the next refresh
	private boolean clearNextValue=false;
	
	AppConfig settings=null;
	/**
	 * Working copy of the volume periods, indexed by row, which is replaced each time refreshViews
	 * reads AppConfig.
	 */
	int[] volParams=null;
	private View headerView;
	private View leftMenuView;
	
	
	/**
	 * Grows the array by one period, starting at 1, saves it and redraws, so the new row appears
	 * and gets focus. For example, [5,10] becomes [5,10,1]. A six-period array or a null array is
	 * left alone.
	 */
	private void addVolume(){
		clearNextValue=true;
		if(volParams!=null && volParams.length!=6){
			int[] newParams=new int[volParams.length+1];
			int i=0;
			for(;i<volParams.length;i++){
				newParams[i]=volParams[i];
			}
			newParams[i]=1;
			volParams=newParams;
			
			// AppConfig is fetched again here, and the method returns without saving or redrawing
			// if it is not available.
			settings=AppConfig.getInstance();
			if(settings==null){
				return ;
			}
			settings.setVolParams(volParams);
			refreshViews();
		}
		return ;
	}
	
	/**
	 * Redraws the screen from the saved parameters. Rows one and two are always filled, rows three
	 * to six are first hidden, and the length-specific branch below shows as many rows as there
	 * are periods. Each setText and setProgress call here also fires the field watcher and the
	 * seek bar listener.
	 */
	private void refreshViews(){
		settings=AppConfig.getInstance();
		if(settings==null){
			return ;
		}
		volParams=settings.getVolParams();
		// Arrays shorter than two periods leave the views as they are.
		if(volParams!=null && volParams.length>=2){
			valueEdit1.setText(""+volParams[0]);
			valueEdit2.setText(""+volParams[1]);
			seekBar1.setProgress(volParams[0]-1);
			seekBar2.setProgress(volParams[1]-1);
			
			addVolView.setVisibility(View.VISIBLE);
			vol3Layout.setVisibility(View.GONE);
			vol4Layout.setVisibility(View.GONE);
			vol5Layout.setVisibility(View.GONE);
			vol6Layout.setVisibility(View.GONE);
			
			vol3DevView.setVisibility(View.GONE);
			vol4DevView.setVisibility(View.GONE);
			vol5DevView.setVisibility(View.GONE);
			vol6DevView.setVisibility(View.GONE);
		}
		// At six periods every optional row is shown and the add button is hidden, which keeps the
		// array from growing past six.
		if(volParams!=null && volParams.length==6){
			
			addVolView.setVisibility(View.GONE);
			vol3Layout.setVisibility(View.VISIBLE);
			vol4Layout.setVisibility(View.VISIBLE);
			vol5Layout.setVisibility(View.VISIBLE);
			vol6Layout.setVisibility(View.VISIBLE);
			
			vol3DevView.setVisibility(View.VISIBLE);
			vol4DevView.setVisibility(View.VISIBLE);
			vol5DevView.setVisibility(View.VISIBLE);
			vol6DevView.setVisibility(View.VISIBLE);
			
			
			valueEdit3.setText(""+volParams[2]);
			valueEdit4.setText(""+volParams[3]);
			valueEdit5.setText(""+volParams[4]);
	
			seekBar3.setProgress(volParams[2]-1);
			seekBar4.setProgress(volParams[3]-1);
			seekBar5.setProgress(volParams[4]-1);
			seekBar6.setProgress(volParams[5]-1);
			
			// Right after an add, the new last field is left empty for typing instead of showing
			// the placeholder 1. An empty field makes the watcher's parse fail, so the stored
			// value stays unchanged.
			if(clearNextValue){
				clearNextValue=false;
				valueEdit6.setText("");
			}else{
				valueEdit6.setText(""+volParams[5]);
			}
			// Focus goes to the last visible row, which is the row just added after addVolume.
			valueEdit6.requestFocus();
		}else if(volParams!=null && volParams.length==5){
			addVolView.setVisibility(View.VISIBLE);
			vol3Layout.setVisibility(View.VISIBLE);
			vol4Layout.setVisibility(View.VISIBLE);
			vol5Layout.setVisibility(View.VISIBLE);
			vol6Layout.setVisibility(View.GONE);
			
			vol3DevView.setVisibility(View.VISIBLE);
			vol4DevView.setVisibility(View.VISIBLE);
			vol5DevView.setVisibility(View.VISIBLE);
			vol6DevView.setVisibility(View.GONE);
			
		

			valueEdit3.setText(""+volParams[2]);
			valueEdit4.setText(""+volParams[3]);
			

			seekBar3.setProgress(volParams[2]-1);
			seekBar4.setProgress(volParams[3]-1);
			seekBar5.setProgress(volParams[4]-1);
			
			if(clearNextValue){
				clearNextValue=false;
				valueEdit5.setText("");
			}else{
				valueEdit5.setText(""+volParams[4]);
			}
			valueEdit5.requestFocus();
		}else if(volParams!=null && volParams.length==4){
			addVolView.setVisibility(View.VISIBLE);
			vol3Layout.setVisibility(View.VISIBLE);
			vol4Layout.setVisibility(View.VISIBLE);
			vol5Layout.setVisibility(View.GONE);
			vol6Layout.setVisibility(View.GONE);
			
			vol3DevView.setVisibility(View.VISIBLE);
			vol4DevView.setVisibility(View.VISIBLE);
			vol5DevView.setVisibility(View.GONE);
			vol6DevView.setVisibility(View.GONE);
			
			valueEdit3.setText(""+volParams[2]);
	
			seekBar3.setProgress(volParams[2]-1);
			seekBar4.setProgress(volParams[3]-1);
			
			if(clearNextValue){
				clearNextValue=false;
				valueEdit4.setText("");
			}else{
				valueEdit4.setText(""+volParams[3]);
			}
			valueEdit4.requestFocus();
		}else if(volParams!=null && volParams.length==3){
			addVolView.setVisibility(View.VISIBLE);
			vol3Layout.setVisibility(View.VISIBLE);
			vol4Layout.setVisibility(View.GONE);
			vol5Layout.setVisibility(View.GONE);
			vol6Layout.setVisibility(View.GONE);
			
			vol3DevView.setVisibility(View.VISIBLE);
			vol4DevView.setVisibility(View.GONE);
			vol5DevView.setVisibility(View.GONE);
			vol6DevView.setVisibility(View.GONE);
	
			seekBar3.setProgress(volParams[2]-1);
			if(clearNextValue){
				clearNextValue=false;
				valueEdit3.setText("");
			}else{
				valueEdit3.setText(""+volParams[2]);
			}
			valueEdit3.requestFocus();
		}

	}
	
	/**
	 * Asks AppConfig to restore its default periods, then redraws so the number of rows follows
	 * the restored array length.
	 */
	private void resetVolume(){
		settings=AppConfig.getInstance();
		if(settings==null){
			return ;
		}
		settings.resetVolParams();
		refreshViews();
	}
	
	/**
	 * Besides the base theme handling, colours the header for the black and white themes. Other
	 * themes leave it unchanged.
	 */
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

	/**
	 * Looks up every view and attaches every listener before the final refreshViews call, which
	 * writes to all of them.
	 */
	@Override
	public void init(Bundle bundle) {
		setContentView(R.layout.setting_vol_activity);
		headerView = findViewById(R.id.header);
		leftMenuView=findViewById(R.id.head_menu_left);
		resetView=findViewById(R.id.reset);
		leftMenuView.setOnClickListener(this);
		resetView.setOnClickListener(this);
		seekBar1=(SeekBar)findViewById(R.id.seekBar1);
		seekBar2=(SeekBar)findViewById(R.id.seekBar2);
		seekBar3=(SeekBar)findViewById(R.id.seekBar3);
		seekBar4=(SeekBar)findViewById(R.id.seekBar4);
		seekBar5=(SeekBar)findViewById(R.id.seekBar5);
		seekBar6=(SeekBar)findViewById(R.id.seekBar6);
		
		valueEdit1=(EditText)findViewById(R.id.value1);
		valueEdit2=(EditText)findViewById(R.id.value2);
		valueEdit3=(EditText)findViewById(R.id.value3);
		valueEdit4=(EditText)findViewById(R.id.value4);
		valueEdit5=(EditText)findViewById(R.id.value5);
		valueEdit6=(EditText)findViewById(R.id.value6);
		
		addVolView=findViewById(R.id.add_vol);
		vol3Layout=findViewById(R.id.vol3_ll);
		vol4Layout=findViewById(R.id.vol4_ll);
		vol5Layout=findViewById(R.id.vol5_ll);
		vol6Layout=findViewById(R.id.vol6_ll);
		
		vol3DevView=findViewById(R.id.vol3_dev);
		vol4DevView=findViewById(R.id.vol4_dev);
		vol5DevView=findViewById(R.id.vol5_dev);
		vol6DevView=findViewById(R.id.vol6_dev);
		// Every period field accepts 1 to 250, and the last argument is the row number that picks
		// the array slot.
		valueEdit1.addTextChangedListener(new VolValueWatcher(valueEdit1,1,250,1));
		valueEdit2.addTextChangedListener(new VolValueWatcher(valueEdit2,1,250,2));
		valueEdit3.addTextChangedListener(new VolValueWatcher(valueEdit3,1,250,3));
		valueEdit4.addTextChangedListener(new VolValueWatcher(valueEdit4,1,250,4));
		valueEdit5.addTextChangedListener(new VolValueWatcher(valueEdit5,1,250,5));
		valueEdit6.addTextChangedListener(new VolValueWatcher(valueEdit6,1,250,6));
		seekBar1.setOnSeekBarChangeListener(this);
		seekBar2.setOnSeekBarChangeListener(this);
		seekBar3.setOnSeekBarChangeListener(this);
		seekBar4.setOnSeekBarChangeListener(this);
		seekBar5.setOnSeekBarChangeListener(this);
		seekBar6.setOnSeekBarChangeListener(this);
		addVolView.setOnClickListener(this);
		
		refreshViews();	
	}
	
	/**
	 * Keeps one text field, its array slot and its seek bar in step, and saves the array after
	 * each valid edit.
	 */
	class VolValueWatcher implements TextWatcher{

		private int value;
		private int min=0;
		private int max=0;
		private int index=0;
		private EditText editText;
		
		public VolValueWatcher(EditText eText, int min, int max, int index) {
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
				// Non-numeric or empty text throws here, and the catch below ignores it, so
				// nothing changes.
				value=Integer.valueOf(s.toString());
				// A value below min is raised to min for the array and the bar, but the field
				// keeps what was typed. For example, 0 is stored as 1.
				if(min>value){
					value=min;
				}
				// A value above max is written back as max. For example, typing 300 shows 250.
				// That setText runs this watcher again, and 250 passes unchanged.
				if(max<value){
					value=max;
					editText.setText(""+max);
				}
				editText.setSelection(editText.getText().length());
				
				// The bar is set to the value minus one. Rows whose slot is past the end of the
				// array throw, and the catch skips them.
				if(index==1){
					volParams[0]=value;
					seekBar1.setProgress(volParams[0]-1);
				}else if(index==2){
					volParams[1]=value;
					seekBar2.setProgress(volParams[1]-1);
				}else if(index==3){
					volParams[2]=value;
					seekBar3.setProgress(volParams[2]-1);
				}else if(index==4){
					volParams[3]=value;
					seekBar4.setProgress(volParams[3]-1);
				}else if(index==5){
					volParams[4]=value;
					seekBar5.setProgress(volParams[4]-1);
				}else if(index==6){
					volParams[5]=value;
					seekBar6.setProgress(volParams[5]-1);
				}				
				// Each accepted edit is saved at once, while a drag on a bar is saved only in
				// onStopTrackingTouch.
				settings.setVolParams(volParams);			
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
			resetVolume();
		}else if(id==R.id.add_vol){
			addVolume();
		}
	}

	/**
	 * Converts the bar position back to a period with progress plus one, so 0 means 1 and 249
	 * means 250, and stores it in the matching slot.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int seekId=seekBar.getId();
	
		if(seekId==R.id.seekBar1){
			volParams[0]=progress+1;
			// Setting the text also runs that field's watcher, and the cursor is then moved to the
			// end.
			valueEdit1.setText(""+volParams[0]);
			valueEdit1.setSelection(valueEdit1.getText().length());
		}else if(seekId==R.id.seekBar2){
			volParams[1]=progress+1;
			valueEdit2.setText(""+volParams[1]);
			valueEdit2.setSelection(valueEdit2.getText().length());
		}else if(seekId==R.id.seekBar3){
			volParams[2]=progress+1;
			valueEdit3.setText(""+volParams[2]);
			valueEdit3.setSelection(valueEdit3.getText().length());
		}else if(seekId==R.id.seekBar4){
			volParams[3]=progress+1;
			valueEdit4.setText(""+volParams[3]);
			valueEdit4.setSelection(valueEdit4.getText().length());
		}else if(seekId==R.id.seekBar5){
			volParams[4]=progress+1;
			valueEdit5.setText(""+volParams[4]);
			valueEdit5.setSelection(valueEdit5.getText().length());
		}else if(seekId==R.id.seekBar6){
			volParams[5]=progress+1;
			valueEdit6.setText(""+volParams[5]);
			valueEdit6.setSelection(valueEdit6.getText().length());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Saves the array once the drag ends instead of on every step.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		settings=AppConfig.getInstance();
		if(settings==null){
			return ;
		}
		settings.setVolParams(volParams);
	}
}
