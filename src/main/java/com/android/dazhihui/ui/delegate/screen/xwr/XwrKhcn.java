/*
 * Displays the "str1867" text that XwrJyxys passes in, under a header titled 客户承诺. initViews must
 * run before initDatas, because initDatas writes into the view that initViews looks up.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class XwrKhcn extends DelegateBaseActivity implements DzhHeader.OnClickListener, DzhHeader.HeaderListener { 
	private TextView khcnView;
	private String khcnName;
	private DzhHeader header;
	
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.xwr_khcn);
		initViews();
		initDatas();
	}
	
	private void initDatas(){
		Bundle bundle = this.getIntent().getExtras();
		khcnName = bundle.getString("str1867");
		// XwrJyxys sends an empty string rather than null, so this check matters only for other
		// launchers.
		if (khcnName != null) {
			khcnView.setText(khcnName);
		}
	}
	
	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		
		khcnView=(TextView) findViewById(R.id.tv_khcn);
	}
	
	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 closes the screen; the method always returns false.
		int id = (Integer) v.getTag();
		if(id==0){
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig info) {
		info.style = 40;
		info.title =  "客户承诺" ;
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
