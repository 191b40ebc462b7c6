/*
 * Shows an agreement screen whose text comes from the "str1208" extra. The underlined link opens
 * XwrKhcn with the "str1867" extra. Agreeing works only while the checkbox is ticked; it stores 1
 * in MarginBuyScreen.pendingAction and closes. Disagreeing stores 2 and closes. init must run
 * initViews before initDatas and initListeners, because both use the views it looks up.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class XwrJyxys extends DelegateBaseActivity implements DzhHeader.OnClickListener, DzhHeader.HeaderListener { 
	private TextView wbView ,khcnView;
	private CheckBox checkBox;
	private Button agreeButton ,disagreeButton;
	private String wbName,khcnName;
	private DzhHeader header;
	
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.xwr_xyqy);
		initViews();
		initDatas();
		initListeners();
	}
	
	private void initDatas(){
		Bundle bundle = this.getIntent().getExtras();
		// Either key may be absent; a missing "str1208" leaves the layout's own text in place.
		wbName = bundle.getString("str1208");
		khcnName = bundle.getString("str1867");
		if (wbName != null) {
			wbView.setText(wbName);
		}
		// Underlined regardless of whether khcnName was supplied, because the view always acts as
		// a link.
		khcnView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	
	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		
		wbView=(TextView) findViewById(R.id.tv_wb);
		khcnView=(TextView) findViewById(R.id.tv_khcn);
		checkBox = (CheckBox) findViewById(R.id.cb);
		agreeButton = (Button) findViewById(R.id.btn_agree);
		disagreeButton = (Button) findViewById(R.id.btn_disagree);
	}

	private void initListeners() {
		AgreementClickListener listener = new AgreementClickListener();
		agreeButton.setOnClickListener(listener);
		disagreeButton.setOnClickListener(listener);
		khcnView.setOnClickListener(listener);
	}
	
	class AgreementClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_agree) {
				if (checkBox.isChecked()) {
					// The choice is passed back through a static field rather than an activity
					// result: 1 means agreed here and 2 means declined.
					MarginBuyScreen.pendingAction = 1;
					finish();
				} else {
					// The screen stays open so the user can tick the box and press agree again.
					promptTrade("\t请仔细阅读并接受相关条款");
				}
			} else if (id == R.id.btn_disagree) {
				MarginBuyScreen.pendingAction = 2;
				finish();
			} else if (id == R.id.tv_khcn) {
				Bundle b = new Bundle();
				// A null name is sent as an empty string, so XwrKhcn always finds the key and
				// shows blank text.
				b.putString("str1867",(khcnName==null)?"":khcnName);
				startScreen(XwrKhcn.class, b);
			}
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		// Header children carry Integer tags; tag 0 closes the screen and any other tag does
		// nothing here.
		int id = (Integer) v.getTag();
		if(id==0){
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig info) {
		info.style = 40;
		info.title =  "小微融交易协议书" ;
		info.listener = this;
	}
	
	@Override
	public void getTitle (DzhHeader v){
		header = v ;
	}
	
	@Override
	protected void changeLookFace(LookFace look) {
		super.changeLookFace(look);
		header.refreshLookFace();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
