/*
 * Toggles a "web check" flag that is stored in shared preferences and cached in the static
 * WEB_CHECK_FLAG. isWebCheckEnabled is static so other code can query it without this screen, and
 * it reports false outside test mode whatever is stored.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.AppConfig;

public class ScrectScreen2 extends BaseActivity {
	private static String WEB_CHECK_FLAG;
	private TextView tv;
	private Button btn;

	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.secret2);
		tv = (TextView)findViewById(R.id.tv);
		btn = (Button)findViewById(R.id.btn);
		refreshView();
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Outside test mode isWebCheckEnabled is false, so each click writes "1" while the
				// view still shows the check as off.
				if (!isWebCheckEnabled()) {
					saveWebCheckFlag("1");
				}else {
					saveWebCheckFlag("0");
				}
				refreshView();
			}
		});
	}
	
	/**
	 * 存储web校验标识，并缓存到静态变量中
	 * @param flag "0" 或 "1"
	 */
	private void saveWebCheckFlag(String flag) {
		WEB_CHECK_FLAG = flag;
		Context context=  this;
		// Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, so the value survives even
		// if the screen closes at once.
		context.getSharedPreferences("CHECK_C_BY_WEB_FLAG", 0).edit().putString("CHECK_C_BY_WEB_FLAG", flag).commit();
	}
	
	public static boolean isWebCheckEnabled() {
		if (!AppConfig.isTestMode()) {
			return false;
		}
		try {
			// The flag is loaded lazily on first query, defaulting to "0"; any exception, such as
			// no context yet, yields false.
			if (WEB_CHECK_FLAG == null) {
				WEB_CHECK_FLAG = AppContext.getInstance().getContext().getSharedPreferences("CHECK_C_BY_WEB_FLAG", 0)
						.getString("CHECK_C_BY_WEB_FLAG", "0");
			}
			return WEB_CHECK_FLAG.equals("1");
		} catch (Exception e) {
			return false;
		}
	}
	
	private void refreshView() {
		if (isWebCheckEnabled()) {
			tv.setText("web校验功能已开启！");
			btn.setText("关闭");
		}else {
			tv.setText("web校验功能未开启！");
			btn.setText("开启");
		}
	}
}
