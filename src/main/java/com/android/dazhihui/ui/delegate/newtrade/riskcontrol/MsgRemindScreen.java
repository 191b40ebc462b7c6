/*
 * Shows a screen with three text fields for loss, profit and position, each with an image toggle
 * that reflects whether the field is in use. init sets the content view, looks up the views, wires
 * the focus listeners and then sets up the header. The steps need that order because each later
 * step uses views found earlier. Focusing a field checks its image, and leaving the field unchecks
 * the image only if the field is empty.
 */
package com.android.dazhihui.ui.delegate.newtrade.riskcontrol;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.CustomImgview;
import com.android.dazhihui.ui.widget.DzhHeader;

public class MsgRemindScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener{

	private DzhHeader header;
	private EditText lossEdit;
	private EditText profitEdit;
	private EditText posEdit;

	private CustomImgview lossImage;
	private CustomImgview profitImage;
	private CustomImgview posImage;


	/**
	 * Must run after setContentView, since every lookup searches the inflated layout.
	 */
	private void initViews(){
		header =(DzhHeader) this.findViewById(R.id.main_header);
		lossEdit = (EditText) findViewById(R.id.et_loss);
		profitEdit = (EditText) findViewById(R.id.et_profit);
		posEdit = (EditText) findViewById(R.id.et_pos);
		
		lossImage = (CustomImgview) findViewById(R.id.img_Loss);
		profitImage = (CustomImgview) findViewById(R.id.img_profit);
		posImage = (CustomImgview) findViewById(R.id.img_Pos);
		
	}
	
	private void initHeader(){
		header.setup(this, this);
	}
	
	private void setFocusListeners(){
		// All three listeners follow one rule: a field that still has text after losing focus
		// keeps its image checked. For example, typing "5" in the profit field and moving on
		// leaves the profit image on.
		profitEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					profitImage.setChecked(true);
				}else{
					if (TextUtils.isEmpty(profitEdit.getText().toString())){
						profitImage.setChecked(false);
					}
				}
				
			}
		});
		posEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					posImage.setChecked(true);
				}else{
					if (TextUtils.isEmpty(posEdit.getText().toString())){
						posImage.setChecked(false);
					}
				}
			}
		});
		lossEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					lossImage.setChecked(true);
				}else{
					if (TextUtils.isEmpty(lossEdit.getText().toString())){
						lossImage.setChecked(false);
					}
				}
			}
		});
		
	}
	
	@Override
	public boolean OnChildClick(View v) {
		// The tag is cast to Integer, so the clicked view must carry one. Every tag returns true,
		// but only tag 0 also finishes the activity.
		int type = (Integer) v.getTag();
		
		if (type == 0) {
			finish();
			return true;
		} 
		return true;
	}
	
	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		// Only the WHITE and BLACK skins restyle the header, and the null check skips that while
		// header has not been looked up.
		if (skin != null) {
			switch (skin) {
			case WHITE:
				if (header != null)
					header.changeLookFace(skin);
				break;
			case BLACK:
				if (header != null)
					header.changeLookFace(skin);
				break;
			default:
				break;
			}
		}
	}
	

	
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		// The title and subtitle are empty, the style value goes to the header unchanged, and the
		// activity registers itself as the header's listener.
		titleConfig.style = 0x4028;
		titleConfig.subTitle = "";
		titleConfig.title = "";
		titleConfig.listener = this;	
	}
	
	@Override
	public void getTitle(DzhHeader header) {
		
	}
	
	@Override
	protected void init(Bundle icicle) {
		super.init(icicle);
		setContentView(R.layout.msgremind_screen);
		
		initViews();
		setFocusListeners();
		initHeader();
	}
}
