/*
 * Starts an update-check test: the button opens TestBulletScreen with screenId 2, a title and a
 * download URL taken from the edit box or defaultUrl. Leaving the screen clears the
 * UpdateDownloader download directory and releases the downloader.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.UpdateDownloader;

public class ScrectScreen3 extends BaseActivity {
	String defaultUrl="https://t.alipayobjects.com/L1/71/100/and/alipay_wap_main.apk";
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.secret4);
		
		final EditText urlEdit1 = (EditText) findViewById(R.id.url_et);
		findViewById(R.id.test_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle myBundle ;
				myBundle = new Bundle();
				myBundle.putInt("screenId", 2);
				myBundle.putString("title", "测试检查新版本功能");
				// A non-empty entry overwrites defaultUrl itself, so after clearing the box later
				// clicks reuse the last typed URL, not the initial one.
				if(!TextUtils.isEmpty(urlEdit1.getText().toString())){
					defaultUrl=urlEdit1.getText().toString();
				}
				myBundle.putString("nexturl", defaultUrl);
				startScreen(TestBulletScreen.class,myBundle);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes whatever the test download left on disk before releasing the shared downloader.
		UpdateDownloader.getInstance().clearDownloadDir();
		UpdateDownloader.getInstance().release();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
